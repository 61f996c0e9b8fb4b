/*
 * Binding adapters for TextView styling: HTML text, a strike-through style that hides the view for
 * the string "0.0", a two-colour prefix, and text colours taken from a resource ID or a colour
 * int. A null input leaves the view unchanged in every adapter except richText, which sets the
 * null as the text.
 */
package app.binding.adapter

import android.graphics.Color
import android.graphics.Paint
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter

object TextViewBindingAdapter {
    @JvmStatic
    @BindingAdapter("spannedText")
    fun setSpannedText(view: TextView, text: String?) {
        if (text != null) {
            view.text = (Html.fromHtml(text))
        }
    }

    @JvmStatic
    @BindingAdapter("strike")
    fun setStrike(view: TextView, txt: String?) {
        if (txt != null) {
            // Only the exact string "0.0" hides the view, so "0" or "0.00" still show with
            // strike-through. INVISIBLE keeps the view's layout space.
            if (txt == "0.0") {
                view.visibility = View.INVISIBLE
            } else {
                view.visibility = View.VISIBLE
                // The flag set is assigned outright, so the paint ends with only strike-through
                // and anti-aliasing.
                view.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            }
        }
    }

    @JvmStatic
    @BindingAdapter("richText", "richType")
    fun setRichText(view: TextView, text: String?, type: Boolean) {
        // The first two characters are coloured red when type is true and blue otherwise. The text
        // is shown without colour when it is shorter than 2 characters.
        if (text == null || text.length < 2) { view.text = text; return }
        val spannable = SpannableString(text)
        // The span covers indices 0 until 2, so "ab123" colours only "ab". Exclusive-exclusive
        // means text inserted later at either edge takes no colour.
        if (type) spannable.setSpan(
            ForegroundColorSpan(Color.RED),
            0,
            2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        ) else spannable.setSpan(
            ForegroundColorSpan(Color.BLUE),
            0,
            2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        view.text = spannable
    }

    @JvmStatic
    @BindingAdapter("textColorId")
    fun setTextColorId(view: TextView, textColor: Int?) {
        if (textColor != null) {
            // The value is a colour resource ID, resolved through the view's context.
            view.setTextColor(ContextCompat.getColor(view.context, textColor))
        }
    }

    @JvmStatic
    @BindingAdapter("textColor")
    fun setTextColor(view: TextView, textColor: Int?) {
        if (textColor != null) {
            // This takes an already resolved colour int, unlike textColorId.
            view.setTextColor(textColor)
        }
    }

}
