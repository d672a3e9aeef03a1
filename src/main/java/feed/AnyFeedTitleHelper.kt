/*
 * Sets the title text and loads the icon through ContextCompat.getDrawable, which resolves the
 * resource against the given context's theme. It keeps no state.
 */
package feed

import android.content.Context
import androidx.annotation.DrawableRes
import app.coursepage.SectionTitleBinding

object AnyFeedTitleHelper {
    /** Shows a section's title with its icon. */
    @JvmStatic
    fun bindTitle(context: Context, title: String, @DrawableRes icon: Int, binding: SectionTitleBinding) {
        binding.txtTitle.text = title
        binding.titleIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, icon))
    }
}
