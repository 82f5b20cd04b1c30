package co.valmera.app.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Colours and images from the API's values, with a fallback where a value is missing or bad.
 */
object ViewUtils {

    private fun parse(color: String?): Int? = try {
        if (color.isNullOrBlank()) null else Color.parseColor(color)
    } catch (e: IllegalArgumentException) {
        null
    }

    @JvmStatic
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    @JvmStatic
    fun setTextColor(view: TextView, color: String?, fallback: Int) = view.setTextColor(parse(color) ?: fallback)

    @JvmStatic
    fun setTextColor(view: TextView, color: String?, fallback: String) = setTextColor(view, color, Color.parseColor(fallback))

    /** Text and hint colour. */
    @JvmStatic
    fun setTextViewColors(view: TextView, textColor: String, hintColor: String) {
        view.setTextColor(Color.parseColor(textColor))
        view.setHintTextColor(Color.parseColor(hintColor))
    }

    @JvmStatic
    fun setBackgroundColor(view: View, color: String?, fallback: String) =
        view.setBackgroundColor(parse(color) ?: Color.parseColor(fallback))

    /** The drawable, tinted with the colour, as the view's background. */
    @JvmStatic
    fun setTintedBackground(drawable: Drawable?, view: View, color: String?, fallback: Int) {
        if (drawable == null) return
        val tinted = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(tinted, parse(color) ?: fallback)
        view.background = tinted
    }

    @JvmStatic
    fun loadImage(view: ImageView, url: String?, placeholder: Int) {
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view)
    }

    @JvmStatic
    fun loadImage(view: ImageView, url: String?, placeholder: Drawable?) {
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view)
    }

    @JvmStatic
    fun setBackgroundImage(view: View, url: String?) {
        if (url.isNullOrBlank()) return
        Glide.with(view).load(url).into(object : CustomViewTarget<View, Drawable>(view) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                view.background = resource
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {}

            override fun onResourceCleared(placeholder: Drawable?) {}
        })
    }
}
