/*
 * Draws one chip per category and keeps the selection in the hosting AnyFeedCourseViewAllActivity,
 * which holds selectedPosition and the selected chip binding. A tap asks the activity to clear the
 * selection in both chip rows. It then either resets to a plain category or opens that category's
 * sub-category chips, and styles the tapped chip as selected.
 */
package feed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.coursepage.CategoryChipBinding
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.anyfeed.AnyFeedCourseViewAllActivity
import com.mathongo.courses.R

/**
 * The category chip row of the view-all screen. Position 0 is "All" (the screen's own category).
 * A chip with sub-categories opens their row; any other chip closes it.
 */
class CategoryAdapter(
    private val activity: AnyFeedCourseViewAllActivity,
    private val categories: ArrayList<StoreCategoryEntity>
) : RecyclerView.Adapter<CategoryAdapter.Holder>() {

    class Holder(val binding: CategoryChipBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(CategoryChipBinding.inflate(LayoutInflater.from(activity), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val chip = holder.binding
        chip.chipText.text = categories[position].title
        // Rebinding the selected position also hands its binding to the activity as selectedChip.
        if (position == activity.selectedPosition) { markSelected(chip); activity.selectedChip = chip }
        else { chip.chipText.setTextColor(ContextCompat.getColor(activity, R.color.colorNeutral30)); chip.chipLayout.setBackgroundResource(R.drawable.bg_category_chip_unselected) }
        chip.root.setOnClickListener {
            // adapterPosition is read at tap time, as the position bound earlier may have shifted.
            val at = holder.adapterPosition
            // Position 0 passes a null category, which has no sub-categories and so always takes
            // the reset branch.
            val category = if (at == 0) null else categories[at]
            activity.deselectSelectedChip()
            activity.deselectSubCategoryChip()
            val subs = category?.subCategories
            if (subs.isNullOrEmpty()) activity.selectCategoryAndReset(category, at)
            else activity.selectCategoryWithChips(category, at, subs)
            markSelected(chip)
            activity.selectedChip = chip
        }
    }

    companion object {
        /**
         * Applies the white text and the selected background. It sits in the companion, so it
         * needs only the chip binding.
         */
        fun markSelected(chip: CategoryChipBinding) {
            chip.chipText.setTextColor(ContextCompat.getColor(chip.root.context, android.R.color.white))
            chip.chipLayout.setBackgroundResource(R.drawable.bg_category_chip_selected)
        }
    }
}
