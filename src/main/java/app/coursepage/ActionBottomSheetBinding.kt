/*
 * Binds a confirm sheet: inflate builds the layout with no parent and passes its title and both
 * buttons to the constructor, which keeps them as read-only properties. The parameters are
 * non-null, so a missing id fails Kotlin's parameter check during construction.
 */
package app.coursepage

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.mathongo.courses.R

/** action_bottom_sheet: a title and the positive and negative buttons of a confirm sheet. */
class ActionBottomSheetBinding(private val rootView: View, val titleText: TextView, val positiveButton: Button, val negativeButton: Button) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActionBottomSheetBinding {
            val root = inflater.inflate(R.layout.action_bottom_sheet, null, false)
            return ActionBottomSheetBinding(root, root.findViewById(R.id.title_text), root.findViewById(R.id.positive_button), root.findViewById(R.id.negative_button))
        }
    }
}
