/*
 * Rows are worked out again on each call by walking the groups, with each group taking one row
 * plus its children while it is open. For example, groups of 2 and 3 children with only the second
 * open give 5 rows, and position 3 is that group's second child.
 */
package pokercc.android.expandablerecyclerview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Stands in for the ExpandableRecyclerView library's ExpandableAdapter (package
 * pokercc.android.expandablerecyclerview, not served on Maven Central): a RecyclerView adapter
 * over groups, each a row that a tap opens to show its children's rows below it, or closes.
 */
abstract class ExpandableAdapter<VH : ExpandableAdapter.ViewHolder> : RecyclerView.Adapter<VH>() {
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private val expanded = HashSet<Int>()

    abstract fun getGroupCount(): Int
    abstract fun getChildCount(groupPosition: Int): Int
    abstract fun onCreateGroupViewHolder(viewGroup: ViewGroup, viewType: Int): VH
    abstract fun onCreateChildViewHolder(viewGroup: ViewGroup, viewType: Int): VH
    abstract fun onBindGroupViewHolder(holder: VH, groupPosition: Int, expand: Boolean)
    abstract fun onBindChildViewHolder(holder: VH, groupPosition: Int, childPosition: Int)

    fun isExpand(groupPosition: Int) = groupPosition in expanded

    fun expandGroup(groupPosition: Int) {
        expanded.add(groupPosition)
        notifyDataSetChanged()
    }

    fun collapseGroup(groupPosition: Int) {
        expanded.remove(groupPosition)
        notifyDataSetChanged()
    }

    private fun shownChildren(group: Int) = if (isExpand(group)) getChildCount(group) else 0

    /** The group and child (-1: the group's own row) at an adapter position. */
    private fun locate(position: Int): Pair<Int, Int> {
        var rest = position
        for (group in 0 until getGroupCount()) {
            if (rest == 0) return group to -1
            rest--
            if (rest < shownChildren(group)) return group to rest
            rest -= shownChildren(group)
        }
        throw IndexOutOfBoundsException("No row at $position")
    }

    override fun getItemCount() = (0 until getGroupCount()).sumOf { 1 + shownChildren(it) }

    override fun getItemViewType(position: Int) = if (locate(position).second < 0) GROUP else CHILD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        if (viewType == GROUP) onCreateGroupViewHolder(parent, viewType) else onCreateChildViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) {
        val (group, child) = locate(position)
        if (child >= 0) return onBindChildViewHolder(holder, group, child)
        onBindGroupViewHolder(holder, group, isExpand(group))
        holder.itemView.setOnClickListener { if (isExpand(group)) collapseGroup(group) else expandGroup(group) }
    }

    private companion object {
        const val GROUP = 1
        const val CHILD = 2
    }
}
