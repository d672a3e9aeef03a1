/*
 * Finds the block/unblock confirmation's content area, icon, action button, message and title
 * once, through find, when the binding is built.
 */
package app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import app.community.databinding.PlainDataBinding
import com.mathongo.courses.R

/** fragment_block_user_bottom_sheet: confirming a block or an unblock. */
class BlockUserBinding(root: View) : PlainDataBinding(root) {
    /**
     * Takes a binding component and ignores it, building the binding from the root alone.
     */
    constructor(component: DataBindingComponent?, root: View) : this(root)

    @JvmField val layoutContent: View = find(R.id.layout_content)
    @JvmField val imgIcon: ImageView = find(R.id.img_icon)
    @JvmField val btnAction: TextView = find(R.id.btn_action)
    @JvmField val txtMessage: TextView = find(R.id.txt_message)
    @JvmField val txtTitle: TextView = find(R.id.txt_title)
}
