/*
 * Wraps an ExpandableItemBinding in an expandable-list view holder so adapters reach the row's
 * views through one field.
 */
package adapter

import databinding.ExpandableItemBinding
import pokercc.android.expandablerecyclerview.ExpandableAdapter

class ExpandableItemViewHolder(itemBinding: ExpandableItemBinding) :
    ExpandableAdapter.ViewHolder(itemBinding.getRoot()) {
    val binding: ExpandableItemBinding

    init {
        binding = itemBinding
    }
}
