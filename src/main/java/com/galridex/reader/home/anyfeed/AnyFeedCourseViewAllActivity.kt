/*
 * Shows a paged book list for a home section, a category or package mode, chosen by intent extras,
 * with optional rows of category and sub-category chips above it. onCreate sizes the shimmer
 * placeholders, reads the extras, requests the first page and then fetches the category row.
 * Picking a category resets offset, stores the pick and asks for a fresh page, which also bumps
 * the selection counter. Every response goes through SubFilterCallback, which updates the
 * activity's offset, total, loadingMore and selection. A reset response clears the list before
 * adding to it, and a response from an earlier pick is dropped.
 */
package com.galridex.reader.home.anyfeed

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.coursepage.AnyFeedCourseViewAllBinding
import app.coursepage.CategoryChipBinding
import app.coursepage.SubCategoryChipBinding
import com.mathongo.courses.R
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.entities.StoreHomeEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.SubFilterResponse
import network.ApiError
import app.utils.AnalyticsTracker
import utils.AnyFeedRepository
import util.AppUtils
import utils.ArgumentKeys
import app.utils.LoaderUtils
import utils.LoginGate
import util.SessionUtility
import feed.BookListAdapter
import feed.CategoryAdapter
import feed.SubCategoryAdapter

class AnyFeedCourseViewAllActivity : BaseActivity() {

    lateinit var binding : AnyFeedCourseViewAllBinding

    /**
     * The home and category entities come from the intent; once set, selectedCategory takes
     * precedence over both in loadBooks.
     */
    private var homeEntity: StoreHomeEntity? = null

    private var categoryEntity: StoreCategoryEntity? = null

    private var selectedCategory: StoreCategoryEntity? = null

    var bookAdapter: BookListAdapter? = null

    var subCategoryChip: SubCategoryChipBinding? = null

    var selectedChip: CategoryChipBinding? = null

    /**
     * Written by the chip-row picks and by selectCategoryAndReset; selectedIndex is written by
     * selectCategory and set back to 0 by selectCategoryAndReset.
     */
    var selectedPosition = 0
    var selectedIndex = 0

    private var packageMode = false

    /**
     * Books per request; offset grows by this on each successful page, and total is replaced by
     * each response.
     */
    var pageSize = 12
    var offset = 0
    var total = 0
    var loadingMore = false
    // Counts the category picks; a response to a request made before the latest pick is dropped.
    var selection = 0

    private val tag = "AnyFeedCourseViewAllActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = AnyFeedCourseViewAllBinding.inflate(layoutInflater)

        setContentView(binding.root)

        resizeBannerHeights()

        setupFromIntent()
        setupBackButton()

        loadCategories()

    }

    fun resizeBannerHeights() {

        // All four shimmer placeholders get one height, derived from the screen width less 40 dp
        // converted to pixels.
        val width = LoginGate.screenWidth(this) - LoginGate.dpToPx(this, 40f)

        val height = LoginGate.roundToInt(width)

        val layout1 = binding.loadingLayout.shimmerOne
        layout1.placeholder.layoutParams.height = height
        val layout2 = binding.loadingLayout.shimmerTwo
        layout2.placeholder.layoutParams.height = height
        val layout3 = binding.loadingLayout.shimmerThree
        layout3.placeholder.layoutParams.height = height
        val layout4 = binding.loadingLayout.shimmerFour
        layout4.placeholder.layoutParams.height = height
    }

    private fun setupFromIntent() {

        // Absent extras leave both entities null and package mode false.
        homeEntity =
            intent.getSerializableExtra(ArgumentKeys.homeEntityKey) as StoreHomeEntity?
        categoryEntity =
            intent.getSerializableExtra(ArgumentKeys.categoryEntityKey) as StoreCategoryEntity?
        packageMode =
            intent.getBooleanExtra(ArgumentKeys.packageModeKey, false)

        // The home entity's title wins over the category's, and package mode replaces either with
        // its own localized title.
        var title: String? = homeEntity?.title ?: categoryEntity?.title

        if(packageMode){

            title = mApp.getSpString(R.string.all_package_title_anyfeed, "all_package_title_anyfeed")

        }

        binding.titleText.text = title

        val layoutManager =
            WrapContentLinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )

        val meta = AnalyticsTracker.buildPageObject(
            "category_page",
            title,
            false,
            null,
            viewMode = "vertical"
        )

        bookAdapter =
            BookListAdapter(this,
                arrayListOf<BookEntity>(),
                true,
                true,
                meta
            )

        binding.bookRecycler.apply {
            this.layoutManager = layoutManager
            adapter = bookAdapter
        }

        binding.bookRecycler.isNestedScrollingEnabled = false

        // Loads the next page once the scroll view nears its bottom
        binding.scrollView.viewTreeObserver.addOnScrollChangedListener {
            val child = binding.scrollView.getChildAt(binding.scrollView.childCount - 1)
            val diff =
                child.bottom - (binding.scrollView.height + binding.scrollView.scrollY)
            if (diff < 100 && !loadingMore) {
                val adapterCount = bookAdapter?.books?.size ?: 0
                if (adapterCount < total) {
                    // Cleared by SubFilterCallback on success or on a current error.
                    loadingMore = true
                    bookAdapter?.addLoading()
                    loadBooks()
                }
            }
        }

        // This first page goes out with reset false and selection 0, so it is accepted only if no
        // category is picked before it returns.
        loadBooks()
    }

    private fun setupBackButton() {
        binding.backButton.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Without a category entity the row is hidden and nothing is fetched. A failed fetch leaves
     * the row unchanged.
     */
    fun loadCategories() {

        if(categoryEntity == null){
            binding.categoryRecycler.visibility = View.GONE
            return
        }

        AnyFeedRepository.fetchCategories(object : AnyFeedRepository.CategoryListener{
            override fun onSuccess(categoryDataResponse: List<StoreCategoryEntity>) {

                val layoutManager = LinearLayoutManager(
                    this@AnyFeedCourseViewAllActivity,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )

                // An empty response returns before the row is made visible or given an adapter.
                if (categoryDataResponse.isEmpty()) return

                val list = arrayListOf<StoreCategoryEntity>()

                // A blank entity titled with the localized "all" string is put ahead of the
                // fetched categories.
                val default = StoreCategoryEntity()
                default.title = mApp.getSpString(R.string.all, "all")

                list.add(default)

                list.addAll(categoryDataResponse)

                binding.categoryRecycler.visibility = View.VISIBLE

                val adapter =
                    CategoryAdapter(this@AnyFeedCourseViewAllActivity, list)

                binding.categoryRecycler.apply {
                    this.layoutManager = layoutManager
                    this.adapter = adapter
                }

            }

            override fun onError(error: ApiError) {

            }
        },categoryEntity)
    }

    /**
     * Offset and the pick must be set before loadBooks, because it reads both to build the
     * request; reset makes it bump the selection counter.
     */
    fun selectCategory(
        category: StoreCategoryEntity?,
        position: Int
    ) {

        offset = 0
        selectedCategory = category
        selectedIndex = position

        loadBooks(reset = true)

    }

    /**
     * Same reset and reload as selectCategory, after which the chosen category's sub-categories
     * are shown as chips.
     */
    fun selectCategoryWithChips(
        category: StoreCategoryEntity?,
        position: Int,
        subCategories: List<StoreCategoryEntity>?
    ) {


        offset = 0
        selectedCategory = category
        selectedPosition = position

        loadBooks(reset = true)

        showSubCategories(subCategories)
    }

    /**
     * Reloads for the pick, then hides the sub-category row, forgets the selected chip and sets
     * selectedIndex back to 0.
     */
    fun selectCategoryAndReset(
        category: StoreCategoryEntity?,
        position: Int
    ) {

        offset = 0
        selectedCategory = category
        selectedPosition = position

        loadBooks(reset = true)

        hideCategoryViews()

        selectedChip = null

        selectedIndex = 0
    }

    fun showSubCategories(list: List<StoreCategoryEntity>?) {

        // A null or empty list hides the sub-category row and returns.
        if (list.isNullOrEmpty()) {

            binding.subCategoryLayout.visibility = View.GONE
            binding.subCategoryRecycler.visibility = View.GONE

            return
        }

        val layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )

        val categoryList = arrayListOf<StoreCategoryEntity>()

        // Renames the selected category itself, so the first chip shows the localized "all" and
        // stands for the parent. The rename runs before the null check, so with no pick the method
        // returns and leaves the row's visibility as it was.
        selectedCategory?.title = mApp.getSpString(R.string.all, "all")

        val category = selectedCategory ?: return

        categoryList.add(category)
        categoryList.addAll(list)

        binding.subCategoryLayout.visibility = View.VISIBLE
        binding.subCategoryRecycler.visibility = View.VISIBLE

        val adapter = SubCategoryAdapter(
            this@AnyFeedCourseViewAllActivity,
            categoryList
        )

        binding.subCategoryRecycler.apply {
            this.layoutManager = layoutManager
            this.adapter = adapter
        }
    }

    /**
     * A selected category beats everything; without a home entity the intent's category is used,
     * even when null; otherwise the home entity builds the request with package mode.
     */
    fun loadBooks(reset: Boolean = false) {

        val request = when {

            selectedCategory != null -> {
                AnyFeedRepository.buildCategoryParams(selectedCategory,pageSize,offset)
            }

            homeEntity == null -> {
                AnyFeedRepository.buildCategoryParams(categoryEntity,pageSize,offset)
            }

            else -> {
                AnyFeedRepository.buildHomeParams(homeEntity,pageSize,offset,packageMode)
            }
        }

        // The counter is bumped before the callback captures it. With selection at 2, a new pick
        // makes it 3, and a response from a pick-2 request then fails the check in
        // SubFilterCallback. Scroll loads capture the count without bumping it.
        if (reset) selection++
        AnyFeedRepository.fetchSubFilter(request,SubFilterCallback(reset, this@AnyFeedCourseViewAllActivity, selection))

    }

    fun hideCategoryViews() {
        binding.subCategoryLayout.visibility = View.GONE
        binding.subCategoryRecycler.visibility = View.GONE
    }

    /**
     * Restores the unselected text color and background on the remembered category chip; with no
     * chip it does nothing.
     */
    fun deselectSelectedChip() {

        selectedChip?.chipText?.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorNeutral30
            )
        )

        selectedChip?.chipLayout
            ?.setBackgroundResource(
                R.drawable.bg_category_chip_unselected
            )
    }

    /**
     * Same as deselectSelectedChip, for the remembered sub-category chip.
     */
    fun deselectSubCategoryChip() {
        subCategoryChip?.chipText?.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.colorNeutral30
            )
        )

        subCategoryChip?.chipLayout
            ?.setBackgroundResource(
                R.drawable.bg_category_chip_unselected
            )
    }

    override fun onBackPressed() {

        // The exit event is named by mode, so package and category screens are tracked apart.
        val page = if(packageMode) "package_page" else "category_page"

        AnalyticsTracker.trackPageExit(page)

        super.onBackPressed()
    }

    /**
     * Each request carries its own reset flag, so a response knows whether it starts a new list or
     * appends, and the category pick it was made under, so a page of an earlier pick is dropped.
     */
    class SubFilterCallback(
        private val reset: Boolean,
        private val activity: AnyFeedCourseViewAllActivity,
        private val selection: Int
    ): AnyFeedRepository.SubFilterListener{

        override fun onSuccess(subFilterResponse: SubFilterResponse) {
            // The loader is hidden before the staleness check, so a dropped response still hides
            // it.
            LoaderUtils.hideLoader()
            if (selection != activity.selection) return

            // Clearing first makes the new pick's first page replace the old list.
            if (reset) activity.bookAdapter?.clear()

            // Offset still holds this request's start; above zero it was a scroll load, which
            // added a loading row.
            if(activity.offset >0){
                activity.bookAdapter?.removeLoading()
            }

            activity.loadingMore = false
            // Moves by a full page even when fewer items came back.
            activity.offset += activity.pageSize

            // A missing total becomes 0, which ends paging for this list.
            activity.total = subFilterResponse.subHome?.total ?: 0
            val bookItems = AppUtils.toBookEntities(SessionUtility.getUser(activity), subFilterResponse.subHome?.data.orEmpty())

            activity.bookAdapter?.addItems(bookItems)

            activity.binding.loadingLayout.root.visibility = View.GONE



        }

        override fun onError(error: ApiError) {
            // A failure from an earlier pick returns early, so it cannot clear the flag or loading
            // row of a newer request.
            if (selection != activity.selection) return
            // The loading row and shimmer go and the flag clears, so the next scroll asks again.
            activity.bookAdapter?.removeLoading()
            activity.binding.loadingLayout.root.visibility = View.GONE
            activity.loadingMore = false
        }

    }
}
