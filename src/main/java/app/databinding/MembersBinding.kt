/*
 * Finds the members list once, through find, when the binding is built.
 */
package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import app.community.databinding.PlainDataBinding
import com.mathongo.courses.R

/** fragment_members: one tab of the reactions dialog. */
class MembersBinding(root: View) : PlainDataBinding(root) {
    /**
     * Takes a binding component and ignores it; only root matters.
     */
    constructor(component: DataBindingComponent?, root: View) : this(root)

    @JvmField val membersList: RecyclerView = find(R.id.members_list)
}
