/*
 * Saves a Settings value through CloudSettingsStore and clears the store, then expects the SDK
 * settings to report width 1920 for the 1080 resolution and a new store's load() to return the
 * saved value, so clear() undoes neither.
 */
package app.data.game

import android.app.Application
import com.tencent.start.data.Settings
import com.tencent.start.sdk.StartCGSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
}
