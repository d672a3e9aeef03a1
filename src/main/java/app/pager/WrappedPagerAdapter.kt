package app.pager

import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Shows the wrapped adapter's pages `rounds` times in a row (configure; 1 by default), so that a
 * LoopingViewPager can start in the middle round. refresh() takes up the wrapped adapter's changes.
 */
class WrappedPagerAdapter(private val adapter: PagerAdapter) : PagerAdapter() {
    private var rounds = 1

    fun configure(rounds: Int) {
        this.rounds = rounds
    }

    fun refresh() = notifyDataSetChanged()

    /** The position of the wrapped adapter's first page in the middle round. */
    val offsetAmount: Int get() = adapter.count * (rounds / 2)

    private fun real(position: Int) = position % adapter.count

    override fun getCount() = adapter.count * rounds
    override fun instantiateItem(container: ViewGroup, position: Int) = adapter.instantiateItem(container, real(position))
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = adapter.destroyItem(container, real(position), obj)
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) = adapter.setPrimaryItem(container, real(position), obj)
    override fun isViewFromObject(view: View, obj: Any) = adapter.isViewFromObject(view, obj)
    override fun startUpdate(container: ViewGroup) = adapter.startUpdate(container)
    override fun finishUpdate(container: ViewGroup) = adapter.finishUpdate(container)
    override fun getPageTitle(position: Int) = adapter.getPageTitle(real(position))
    override fun getItemPosition(obj: Any) = adapter.getItemPosition(obj)
    override fun saveState() = adapter.saveState()
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) = adapter.restoreState(state, loader)
}
