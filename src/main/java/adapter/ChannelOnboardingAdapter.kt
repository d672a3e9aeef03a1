/*
 * Turns each OnboardingItem into an expandable group whose children are its lines. Group and child
 * rows use the same holder type: groups are bold with a +/− marker, and children are set apart
 * only by a wider left indent.
 */
package adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.helpers.ChannelListMapper.OnboardingItem
import databinding.ExpandableItemBinding
import pokercc.android.expandablerecyclerview.ExpandableAdapter

/** A channel's welcome items: each title opens to its lines. */
class ChannelOnboardingAdapter(private val activity: AppCompatActivity, private val items: ArrayList<OnboardingItem>) :
    ExpandableAdapter<ExpandableItemViewHolder>() {

    private fun holder(parent: ViewGroup) =
        ExpandableItemViewHolder(ExpandableItemBinding.inflate(LayoutInflater.from(activity), parent, false))

    override fun getGroupCount() = items.size
    override fun getChildCount(groupPosition: Int) = items[groupPosition].lines.size
    override fun onCreateGroupViewHolder(viewGroup: ViewGroup, viewType: Int) = holder(viewGroup)
    /**
     * Child rows triple the left padding, e.g. 16px becomes 48px, so they sit indented under their
     * title.
     */
    override fun onCreateChildViewHolder(viewGroup: ViewGroup, viewType: Int) = holder(viewGroup).apply {
        binding.getRoot().run { setPadding(paddingLeft * 3, paddingTop, paddingRight, paddingBottom) }
    }

    override fun onBindGroupViewHolder(holder: ExpandableItemViewHolder, groupPosition: Int, expand: Boolean) {
        holder.binding.getRoot().setTypeface(null, Typeface.BOLD)
        // The title is a string resource id resolved here, and the marker follows the expand state
        // the library passes in.
        holder.binding.getRoot().text = (if (expand) "− " else "+ ") + activity.getString(items[groupPosition].title)
    }

    override fun onBindChildViewHolder(holder: ExpandableItemViewHolder, groupPosition: Int, childPosition: Int) {
        holder.binding.getRoot().text = items[groupPosition].lines[childPosition]
    }
}
