/*
 * Inflates the splash layout through data binding with a SplashViewModel built on real prefs,
 * cloud API and wrapper objects. It checks that bound text, visibility flags and the click command
 * reach the views. It also checks the image adapter behind app:url by loading a local PNG, polling
 * until the decoded pixel appears, because that result comes back through the main looper.
 */
package app.binding.adapter

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import app.cloudconfig.CloudApi
import app.data.game.LocalAuthSession
import app.prefs.PrefsStore
import app.splash.viewmodel.SplashViewModel
import app.ui.databinding.network.SplashBinding
import app.zennorio.wrapper.ZennoRioWrapper
import com.tencent.start.nba2kol2.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplashLayoutBindingTest {
    @Test
    fun layoutShowsBoundTextVisibilityClickAndImage() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = PrefsStore(context, "com.tencent.start.zenmedor")
        val model = SplashViewModel(LocalAuthSession(prefs), prefs, CloudApi(prefs), ZennoRioWrapper())
        // Inflated without a parent, so the views are never attached or laid out; only the bound
        // values are checked.
        val binding = DataBindingUtil.inflate<SplashBinding>(LayoutInflater.from(context), R.layout.activity_splash, null, false)
        binding.setModel(model)
        var clicked = false
        model.setClickQQLoginCommand(DelegateCommand { clicked = true })
        model.setLoginBtnVisible(true)
        model.userNickName.set("Ann")
        // Bindings are normally applied on the next frame; this applies them now so the asserts
        // see the model values set above.
        binding.executePendingBindings()

        assertEquals("Ann", binding.textView.text.toString())
        assertEquals(View.VISIBLE, binding.button2.visibility)
        // With the login button visible, button3 is expected INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, binding.button3.visibility)
        binding.button2.performClick()
        assertTrue(clicked)

        // An image bound with app:url
        val png = File(context.cacheDir, "cover.png")
        // An 8 by 8 bitmap filled red, so pixel (0, 0) can only be red once this file has been
        // decoded into the view.
        png.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        ImageViewBindingAdapter.setImageUrl(binding.imageView, png.path)
        val end = System.currentTimeMillis() + 5000
        // A missing drawable or one that is not a BitmapDrawable gives null, which never equals
        // Color.RED, so the loop keeps waiting for up to 5 seconds.
        while ((binding.imageView.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) != Color.RED) {
            assertTrue("no image", System.currentTimeMillis() < end)
            Thread.sleep(10)
            // Lets results posted to the main looper run between checks.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
