/*
 * Finds the reactions dialog's pager and tab strip once, through find, when the binding is built.
 */
package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import app.community.databinding.PlainDataBinding
import app.pager.LoopingViewPager
import app.pager.PagerTabLayout
import com.mathongo.courses.R

/** dialog_all_reactions: the reactions dialog's tabs and pages. */
class ReactionsDialogBinding(root: View) : PlainDataBinding(root) {
    /**
     * Takes a binding component and ignores it, building from the root alone.
     */
    constructor(component: DataBindingComponent?, root: View) : this(root)

    @JvmField val viewPager: LoopingViewPager = find(R.id.view_pager)
    @JvmField val tabLayout: PagerTabLayout = find(R.id.tab_layout)
}
