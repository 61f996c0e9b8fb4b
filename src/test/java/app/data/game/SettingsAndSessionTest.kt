package app.data.game

import android.app.Application
import app.login.LoginType
import app.prefs.PrefsStore
import com.tencent.start.data.Settings
import com.tencent.start.login.QQLogin
import com.tencent.start.sdk.StartCGSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsAndSessionTest {
    @Test
    fun settingsStoreWritesZoneResolutionAndFpsIntoTheSdk() {
        val store = CloudSettingsStore()
        store.setSettings(Settings("sh", 1080, 60))
        store.clear()
        assertEquals(1920, StartCGSettings().settingsStore.width)

        val reread = CloudSettingsStore()
        reread.load()
        assertEquals(Settings("sh", 1080, 60), reread.getSettings().value)
    }

    @Test
    fun vipTimeAndAuthSessionKeepWhatTheyAreGiven() {
        val time = VipTime("2024-01-01", "2024-02-01", "31", 44640, "2024-02-01")
        val holder = VipTimeHolder()
        holder.setUserTime(time)
        assertEquals(time, holder.userTime.value)

        val prefs = PrefsStore(RuntimeEnvironment.getApplication(), "com.tencent.start.zenmedor")
        val user = LoginUser(LoginType.QQ, QQLogin.QQLoginToken("open1", "access1"), "user1", "start-token", 0)
        val session = LocalAuthSession(prefs)
        session.saveUser(user)
        session.saveAuthResult("start-token")
        assertEquals(user, session.userLiveData.value)
        assertEquals("start-token", LocalAuthSession(prefs).getAuthResult())
        session.clearAuthResult()
        assertNull(session.getAuthResult())
    }
}
