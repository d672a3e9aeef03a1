/*
 * Finds each view of a reaction row by id when the binding is built, with non-null assertions, so
 * a layout lacking any of them fails at creation. inflate delegates to PlainDataBinding and wraps
 * the view it returns.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.community.databinding.PlainDataBinding
import com.mathongo.courses.R

/** reaction_item: who reacted (avatar and name), or a reaction's names and emoji. */
class ReactionItemBinding(private val rootView: View) : ViewBinding {
    override fun getRoot() = rootView

    val avatarImage: ImageView = rootView.findViewById(R.id.avatar_image)!!
    val avatarPlaceholder: TextView = rootView.findViewById(R.id.avatar_placeholder)!!
    val titleText: TextView = rootView.findViewById(R.id.title_text)!!
    /**
     * Both the sender group and the reaction text are exposed, so one layout can serve either kind
     * of row.
     */
    val senderLayout: View = rootView.findViewById(R.id.sender_layout)!!
    val reactionText: TextView = rootView.findViewById(R.id.reaction_text)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ReactionItemBinding(PlainDataBinding.inflate(inflater, R.layout.reaction_item, parent, attachToParent))
    }
}
