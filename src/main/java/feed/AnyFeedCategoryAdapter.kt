/*
 * Each AnyFeedMain row is drawn as a titled horizontal list whose content is requested when the
 * row is bound. Category rows ask AnyFeedRepository for categories and show them through the inner
 * CategoryItems adapter. Other rows get an empty BookListAdapter, which the sub-filter answer
 * fills. The row's key, compared with the AnyFeedType keys, picks the branch and which view-all
 * screen opens. Failed fetches change nothing.
 */
package feed

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.coursepage.CategoryItemBinding
import app.coursepage.CourseSectionBinding
import com.bumptech.glide.Glide
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.anyfeed.AllCategoryViewAllActivity
import com.galridex.reader.home.anyfeed.AnyFeedCourseViewAllActivity
import com.galridex.reader.models.AnyFeedMain
import com.galridex.reader.models.SubFilterResponse
import com.mathongo.courses.R
import network.ApiError
import util.AppUtils
import util.SessionUtility
import utils.AnyFeedRepository
import utils.ArgumentKeys

/**
 * The rows of the store home feed. A category row shows the store's categories (a tap opens that
 * category's courses); a courses or packages row shows the section's first items. "View all"
 * opens the whole list.
 */
class AnyFeedCategoryAdapter(private val activity: Activity) :
    ListAdapter<AnyFeedMain, AnyFeedCategoryAdapter.Holder>(object : DiffUtil.ItemCallback<AnyFeedMain>() {
        /**
         * Rows count as the same item only when they are the same object, so a new list of equal
         * but new rows is treated as all replaced.
         */
        override fun areItemsTheSame(a: AnyFeedMain, b: AnyFeedMain) = a === b
        override fun areContentsTheSame(a: AnyFeedMain, b: AnyFeedMain) = a == b
    }) {

    class Holder(val binding: CourseSectionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(CourseSectionBinding.inflate(LayoutInflater.from(activity), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = getItem(position)
        /**
         * A row without an entity is not bound.
         */
        val entity = row.entity ?: return
        val b = holder.binding
        /**
         * key() is the lowercase enum name, so this matches a row key of "category".
         */
        val isCategory = row.key == AnyFeedType.CATEGORY.key()
        AnyFeedTitleHelper.bindTitle(activity, entity.title ?: "", R.drawable.ic_anyfeed_available_free, b.titleLayout)
        b.courseList.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        /**
         * On the all-categories screen itself, a category row hides View all, which would open
         * that same screen.
         */
        val canViewAll = !(isCategory && activity is AllCategoryViewAllActivity)
        b.viewMoreButton.visibility = if (canViewAll) View.VISIBLE else View.GONE
        b.viewMoreButton.setOnClickListener {
            // The extras belong to the else branch only. The all-categories screen opens with
            // none, while the course list gets the section entity and whether it lists packages.
            activity.startActivity(
                if (isCategory) Intent(activity, AllCategoryViewAllActivity::class.java)
                else Intent(activity, AnyFeedCourseViewAllActivity::class.java)
                    .putExtra(ArgumentKeys.homeEntityKey, entity)
                    .putExtra(ArgumentKeys.packageModeKey, row.key == AnyFeedType.PACKAGES.key())
            )
        }
        /**
         * A request goes out on every bind, and the answer is cut to the section's limit. For
         * example, limit 6 with 10 categories shows 6, and with 4 categories shows all 4.
         */
        if (isCategory) {
            AnyFeedRepository.fetchCategories(object : AnyFeedRepository.CategoryListener {
                override fun onSuccess(categoryDataResponse: List<StoreCategoryEntity>) {
                    b.courseList.adapter = CategoryItems(categoryDataResponse.take(entity.limit))
                }
                override fun onError(error: ApiError) {}
            }, null)
        } else {
            // Horizontal cards with prices, empty until the answer arrives.
            val books = BookListAdapter(activity, arrayListOf(), false, true, null)
            b.courseList.adapter = books
            val packageMode = row.key == AnyFeedType.PACKAGES.key()
            // Passes the section entity, its limit, 0 and the packages flag to buildHomeParams.
            AnyFeedRepository.fetchSubFilter(AnyFeedRepository.buildHomeParams(entity, entity.limit, 0, packageMode),
                object : AnyFeedRepository.SubFilterListener {
                    override fun onSuccess(subFilterResponse: SubFilterResponse) {
                        // The items are converted for the current user and appended, and only the
                        // new range is reported as inserted.
                        books.addItems(AppUtils.toBookEntities(SessionUtility.getUser(activity), subFilterResponse.subHome.data))
                    }
                    override fun onError(error: ApiError) {}
                })
        }
    }

    /** One card per category; a tap opens the category's courses with its sub-category chips. */
    private inner class CategoryItems(val items: List<StoreCategoryEntity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(CategoryItemBinding.inflate(LayoutInflater.from(activity), parent, false).root) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val c = items[position]
            // The holder is anonymous, so the binding is rebuilt from its itemView on each bind.
            val item = CategoryItemBinding.bind(holder.itemView)
            item.categoryName.text = c.title
            item.courseCount.text = activity.getString(R.string.store_course_count, c.courseCount)
            // A null thumbnail starts no image load.
            c.thumbnail?.let { Glide.with(item.cover).load(it).into(item.cover) }
            holder.itemView.setOnClickListener {
                // The view-all screen receives the tapped category.
                activity.startActivity(Intent(activity, AnyFeedCourseViewAllActivity::class.java).putExtra(ArgumentKeys.categoryEntityKey, c))
            }
        }
    }
}
