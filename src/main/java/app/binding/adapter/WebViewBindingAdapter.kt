/*
 * Binds a url attribute so each new value makes the WebView load it.
 */
package app.binding.adapter

import android.webkit.WebView
import androidx.databinding.BindingAdapter
import kotlin.jvm.JvmStatic

object WebViewBindingAdapter {

    @BindingAdapter("url")
    @JvmStatic
    fun setUrl(view: WebView, url: String?) {
        view.loadUrl(url)
    }
}
