/*
 * Binds the player's tabs block: inflate finds the title, the content layout, the view pager and
 * the tab layout, and the constructor keeps them as read-only properties. Because the parameters
 * are non-null, a missing id fails Kotlin's parameter check when the binding is built.
 */
package app.coursepage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.mathongo.courses.R

/** course_tabs: the item's title over the discussion and description tabs in the player. */
class CourseTabsBinding(private val rootView: View, val titleText: TextView, val contentLayout: View, val viewPager: ViewPager, val tabLayout: TabLayout) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): CourseTabsBinding {
            // attach is passed straight to LayoutInflater, so with attach true the view returned
            // is the parent, and the four lookups then search the parent's whole tree.
            val root = inflater.inflate(R.layout.course_tabs, parent, attach)
            return CourseTabsBinding(root, root.findViewById(R.id.title_text), root.findViewById(R.id.content_layout),
                root.findViewById(R.id.view_pager), root.findViewById(R.id.tab_layout))
        }
    }
}
