package adapter

import databinding.ExpandableItemBinding
import pokercc.android.expandablerecyclerview.a_2

/**
 * Keeps the inflated binding, whose root becomes the holder's item view.
 */
class ExpandableItemViewHolder(itemBinding: ExpandableItemBinding) :
    a_2.d_2(itemBinding.getRoot()) {
    val binding: ExpandableItemBinding

    init {
        binding = itemBinding
    }
}
