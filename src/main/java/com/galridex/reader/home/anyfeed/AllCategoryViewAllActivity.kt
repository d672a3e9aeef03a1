/*
 * Shows one category section above a paged list of books, both inside a single scroll view.
 * onCreate builds the back button, submits a one-item category list and then sets up the book
 * list, which asks for its first page at once. A scroll listener and the response listener in
 * loadBooks share the loading flag, offset and total: the scroll listener asks for the next page
 * near the bottom while fewer books are held than the last reported total. Each successful
 * response advances offset by one page.
 */
package com.galridex.reader.home.anyfeed

import android.os.Bundle
import android.view.View
import app.coursepage.AllCategoryViewAllBinding
import com.mathongo.courses.R
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.AnyFeedMain
import com.galridex.reader.models.SubFilterResponse
import network.ApiError
import app.utils.AnalyticsTracker
import utils.AnyFeedRepository
import util.AppUtils
import util.SessionUtility
import feed.AnyFeedCategoryAdapter
import feed.AnyFeedTitleHelper
import feed.AnyFeedType
import feed.BookListAdapter

class AllCategoryViewAllActivity : BaseActivity() {

    lateinit var binding : AllCategoryViewAllBinding

    private var layoutManager: WrapContentLinearLayoutManager? = null

    private var categoryAdapter: AnyFeedCategoryAdapter? = null

    var bookAdapter: BookListAdapter? = null

    /**
     * Guards against overlapping page requests; only the scroll listener sets it, and both
     * response paths clear it.
     */
    var loading = false
    /**
     * Start index of the next page request; it grows by pageSize (5) on each success, so requests
     * go 0, 5, 10.
     */
    var offset = 0
    var pageSize = 5
    /**
     * Total count from the latest response; while it is 0 the scroll listener never loads, because
     * a book count of 0 is not below 0.
     */
    var total = 0

    private val anyFeedItems = arrayListOf<AnyFeedMain>()

    private val tag = "AllCategoryViewAllActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = AllCategoryViewAllBinding.inflate(layoutInflater)

        setContentView(binding.root)

        setupBackButton()
        setupCategoryRecycler()
        setupBookList()
    }

    private fun setupBackButton() {
        binding.backButton.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupCategoryRecycler() {

        val categories = mutableListOf<AnyFeedMain>().apply {

            val title = mApp.getSpString(R.string.all_categories_title_any_feed, "all_categories_title_any_feed")

            // The list holds exactly one entry: a category section built from the localized title
            // with a limit of 36.
            add(
                AnyFeedMain(
                    AnyFeedType.CATEGORY.key(),
                    entity = AnyFeedRepository.createHomeEntity(title, limit = 36)
                )
            )

        }

        layoutManager = WrapContentLinearLayoutManager(this)
        categoryAdapter = AnyFeedCategoryAdapter(this)

        binding.categoryRecycler.apply {
            layoutManager = this@AllCategoryViewAllActivity.layoutManager
            itemAnimator = null
            adapter = categoryAdapter
        }

        // With nested scrolling off, the outer scroll view does the scrolling, which is why paging
        // watches that view and not the recycler.
        binding.categoryRecycler.isNestedScrollingEnabled = false

        categoryAdapter!!.submitList(categories)

        anyFeedItems.addAll(categories)
    }

    private fun setupBookList() {

        val layoutManager =
            WrapContentLinearLayoutManager(this)

        val meta = AnalyticsTracker.buildPageObject(
            "category_page",
            "All categories",
            false,
            2,
            viewMode = "vertical"
        )

        val entities = arrayListOf<BookEntity>()

        bookAdapter = BookListAdapter(this, entities, true, true, meta)

        binding.bookRecycler.apply {
            this.layoutManager = layoutManager
            itemAnimator = null
            adapter = this@AllCategoryViewAllActivity.bookAdapter
        }

        binding.bookRecycler.isNestedScrollingEnabled = false

        val homeTitle = mApp.getSpString(R.string.all_courses_title_any_feed, "all_courses_title_any_feed")

        val layout = binding.titleLayout

        AnyFeedTitleHelper.bindTitle(this,homeTitle,R.drawable.ic_anyfeed_available_free,layout)

        // Loads the next page once the scroll view nears its bottom
        binding.scrollView.viewTreeObserver.addOnScrollChangedListener {
            // diff is the pixel gap between the bottom of the content and the bottom of the
            // visible area; with bottom 2000, height 1200 and scrollY 720 it is 80, so a load
            // starts.
            val view = binding.scrollView.getChildAt(binding.scrollView.childCount - 1)
            val diff = view.bottom - (binding.scrollView.height + binding.scrollView.scrollY)

            if (diff < 100 && !loading) {
                // With 10 books held and a total of 12 another page is requested; at 12 of 12
                // nothing happens.
                val adapterCount = bookAdapter?.books?.size ?: 0
                if (adapterCount < total) {
                    // Set before the request so further scroll events during it start no second
                    // load. The response, or its failure, clears it.
                    loading = true
                    bookAdapter?.addLoading()
                    loadBooks()
                }
            }
        }

        // The first page goes out at offset 0 without the flag or a loading row.
        loadBooks()
    }

    /**
     * Builds the request from a new home entity with the all-courses title and the current
     * pageSize and offset. Offset moves only on success, so after a failure the same page is asked
     * for again.
     */
    fun loadBooks() {

        val title = mApp.getSpString(R.string.all_courses_title_any_feed, "all_courses_title_any_feed")

        val entity = AnyFeedRepository.createHomeEntity(title)

        val request = AnyFeedRepository.buildSubFilterRequest(entity, pageSize, offset)

        AnyFeedRepository.fetchSubFilter(
            request,
            object: AnyFeedRepository.SubFilterListener{
                override fun onSuccess(subFilterResponse: SubFilterResponse) {

                    // Only scroll-started loads add a loading row, and they run only after a first
                    // page, so offset 0 means there is no row to remove.
                    if(offset >0){
                        bookAdapter?.removeLoading()
                    }

                    binding.titleLayout.root.visibility = View.VISIBLE
                    binding.loadingLayout.root.visibility = View.GONE
                    loading = false
                    // The offset moves by a full page even when the response holds fewer items.
                    offset += pageSize

                    // A missing total becomes 0, which stops further paging.
                    total = subFilterResponse.subHome?.total ?: 0

                    // Null data becomes an empty list, so the adapter then gets no items.
                    val bookItems = AppUtils.toBookEntities(SessionUtility.getUser(this@AllCategoryViewAllActivity), subFilterResponse.subHome?.data.orEmpty())

                    bookAdapter?.addItems(bookItems)


                }

                override fun onError(error: ApiError) {
                    // The loading row and shimmer go and the flag clears, so the next scroll asks again.
                    bookAdapter?.removeLoading()
                    binding.loadingLayout.root.visibility = View.GONE
                    loading = false
                }

            }
        )

    }

    override fun onBackPressed() {

        // The exit event is recorded before the default back handling closes the screen.
        AnalyticsTracker.trackPageExit("all_category_page")

        super.onBackPressed()
    }

}
