package util

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mathongo.courses.R
import com.bumptech.glide.Glide

object ImageLoader {
    fun loadImage(view: ImageView, url: String?) = loadImage(view, url, R.drawable.default_avatar)

    fun loadImage(view: ImageView, url: String?, placeholder: Int) {
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view)
    }

    /**
     * The member's picture, or their initials in the placeholder when there is none; fallback is a
     * second picture URL, used when url is empty.
     */
    fun loadAvatar(view: ImageView, url: String?, placeholder: View, name: String?, fallback: String?) {
        val picture = url?.takeIf { it.isNotEmpty() } ?: fallback?.takeIf { it.startsWith("http") }
        if (picture == null) {
            view.visibility = View.GONE
            placeholder.visibility = View.VISIBLE
            (placeholder as? TextView)?.text = name?.split(" ")?.filter { it.isNotEmpty() }?.take(2)
                ?.joinToString("") { it.take(1).uppercase() }
        } else {
            view.visibility = View.VISIBLE
            placeholder.visibility = View.GONE
            loadImage(view, picture)
        }
    }
}
