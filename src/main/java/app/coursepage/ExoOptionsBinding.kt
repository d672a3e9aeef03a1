/*
 * Inflates exo_options and holds its root and three option views, found by id in the inflated
 * tree.
 */
package app.coursepage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.mathongo.courses.R

/** exo_options: the player's option rows. */
class ExoOptionsBinding(private val rootView: View, val firstOption: View, val secondOption: View, val alwaysVisibleOption: View) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ExoOptionsBinding {
            val root = inflater.inflate(R.layout.exo_options, parent, attach)
            // The constructor takes non-null views, so a missing id throws when the binding is
            // built rather than later.
            return ExoOptionsBinding(root, root.findViewById(R.id.first_option), root.findViewById(R.id.second_option),
                root.findViewById(R.id.always_visible_option))
        }
    }
}
