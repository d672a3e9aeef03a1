package app.pager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** A ViewPager over a WrappedPagerAdapter; offsetAmount is where its first page sits in the middle round. */
class LoopingViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    val offsetAmount: Int get() = (adapter as? WrappedPagerAdapter)?.offsetAmount ?: 0
}
