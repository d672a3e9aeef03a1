/*
 * Inflates the home layout, whose root must be a DrawerLayout, and finds the bottom navigation
 * inside it. @JvmStatic lets Java call inflate directly on the class.
 */
package databinding

import android.view.LayoutInflater
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mathongo.courses.R

/** home: the home screen's drawer, tab content, cart footer and bottom tabs. */
class HomeBinding(private val rootView: DrawerLayout, val bottomNavigation: BottomNavigationView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): HomeBinding {
            // Any other root type fails this cast.
            val root = inflater.inflate(R.layout.home, null, false) as DrawerLayout
            return HomeBinding(root, root.findViewById(R.id.bottom_navigation))
        }
    }
}
