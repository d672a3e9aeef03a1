/*
 * Follows CategoryAdapter's pattern for the second row. Chips are styled against the activity's
 * selectedIndex. A tap clears the previous sub-category chip through the activity, reports the
 * tapped category and its position, then marks the chip.
 */
package feed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.coursepage.SubCategoryChipBinding
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.anyfeed.AnyFeedCourseViewAllActivity
import com.mathongo.courses.R

/** The sub-category chip row: position 0 is the selected category itself ("All"). */
class SubCategoryAdapter(
    private val activity: AnyFeedCourseViewAllActivity,
    private val categories: ArrayList<StoreCategoryEntity>
) : RecyclerView.Adapter<SubCategoryAdapter.Holder>() {

    class Holder(val binding: SubCategoryChipBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(SubCategoryChipBinding.inflate(LayoutInflater.from(activity), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val chip = holder.binding
        chip.chipText.text = categories[position].title
        // Rebinding the selected position also records its binding as the activity's
        // subCategoryChip, through select.
        if (position == activity.selectedIndex) { select(chip) }
        else { chip.chipText.setTextColor(ContextCompat.getColor(activity, R.color.colorNeutral30)); chip.chipLayout.setBackgroundResource(R.drawable.bg_category_chip_unselected) }
        chip.root.setOnClickListener {
            activity.deselectSubCategoryChip()
            // adapterPosition is read at tap time, so a shifted row still reports the chip that
            // was actually tapped.
            activity.selectCategory(categories[holder.adapterPosition], holder.adapterPosition)
            select(chip)
        }
    }

    /**
     * Besides applying the selected style, stores the binding as the activity's subCategoryChip.
     */
    private fun select(chip: SubCategoryChipBinding) {
        chip.chipText.setTextColor(ContextCompat.getColor(activity, android.R.color.white))
        chip.chipLayout.setBackgroundResource(R.drawable.bg_category_chip_selected)
        activity.subCategoryChip = chip
    }
}
