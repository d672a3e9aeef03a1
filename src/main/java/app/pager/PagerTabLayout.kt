package app.pager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/** A row of tabs, one per page of a ViewPager and titled by it; choosing either moves the other. */
class PagerTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TabLayout(context, attrs) {
    private var pager: ViewPager? = null

    fun setUpWithViewPager(viewPager: ViewPager) {
        pager = viewPager
        setupWithViewPager(viewPager)
    }

    fun setCurrentItem(position: Int, smoothScroll: Boolean) = pager?.setCurrentItem(position, smoothScroll)
}
