/*
 * Runs the store screen: a top bar, an auto-scrolling offers carousel, and a child container that
 * holds either the course listing or search results. onViewCreated wires the buttons, builds the
 * search autocomplete, sets up the carousel, and then picks the listing fragment from the app
 * config. Typing in the search field fires an API call on every change, and the returned titles
 * refill the suggestion adapter. Picking a suggestion swaps in SearchResultsFragment and hides the
 * offers. The carousel state lives in autoScrollHandler, autoScrollRunnable, currentOfferIndex and
 * savedPagerPosition; onPause cancels the pending scroll.
 */
package app.dialogs

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import app.resources.ViewIds
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.card.MaterialCardView
import com.mathongo.courses.R
import com.galridex.reader.activity.NotificationActivity
import com.galridex.reader.activity.SearchActivity
import com.galridex.reader.home.activities.HomeActivity
import di.ApiClientHolder
import di.ApiService
import app.adapter.OffersPagerAdapter
import util.AppUtils
import utils.LoginGate
import util.SessionUtility
import app.billing.CoursesFragment
import app.billing.FilterViewFragment
import app.billing.SearchResultsFragment
import navigation.LoginSource
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import th.CourseSearchResponse

class StoreFragment : BaseSessionFragment() {

    private val tag = "StoreFragment"
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * posted scrolls run on that thread.
     */
    private val autoScrollHandler = Handler()
    /**
     * This is the next page the runnable will move to. It starts at 0, goes up by one per scroll,
     * and nothing here resets it.
     */
    private var currentOfferIndex = 0
    private var searchAdapter: ArrayAdapter<String>? = null
    /**
     * Mirrors currentOfferIndex so setupOffers can put the pager back on the last auto-scrolled
     * page.
     */
    private var savedPagerPosition = 0
    private var offersAdapter: OffersPagerAdapter? = null
    /**
     * Pixel height set on the offer container, worked out from dp in setupOffers.
     */
    private var offerHeight = 0

    // Fragment instances
    companion object {
        fun newInstance(): StoreFragment {
            return StoreFragment()
        }
    }

    /**
     * Each run moves the pager to currentOfferIndex and reposts itself 4 s later, but only while
     * the fragment is added, the activity is not finishing, and there is more than one offer.
     * Otherwise it simply stops reposting. With 3 offers, the index runs 0, 1, 2, 3; ViewPager
     * clamps item 3 to the last page. At index 4 the index is greater than the count, so the loop
     * ends. It never wraps back to the first offer, and manual swipes do not change the index.
     */
    private val autoScrollRunnable = object : Runnable {
        override fun run() {
            if (isAdded && !requireActivity().isFinishing) {
                if (offersAdapter!!.count > 1) {
                    if (currentOfferIndex > offersAdapter!!.count) {
                        autoScrollHandler.removeCallbacks(this)
                    } else {
                        requireView().findViewById<ViewPager>(ViewIds.store_offers_pager)
                            .setCurrentItem(currentOfferIndex, true)
                        autoScrollHandler.postDelayed(this, 4000)
                        currentOfferIndex++
                        savedPagerPosition = currentOfferIndex
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_store_old, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setClickListeners()
        setupSearchAutoComplete()
        setupOffers()

        showStoreContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        Log.d(tag, "onPause: ")
        // Stops the carousel while paused. onResume does not post it again, so auto-scroll starts
        // again only when setupOffers runs from onViewCreated.
        autoScrollHandler.removeCallbacks(autoScrollRunnable)
    }

    override fun onResume() {
        super.onResume()
        Log.d(tag, "onResume: ")
        hideKeyboard()
        updateNotificationCount()
    }

    /**
     * Makes the offers visible, then chooses the listing fragment. FilterViewFragment is used when
     * storeTheme equals "filterview" ignoring case (for example "FilterView"), or when
     * storeFilters is a non-empty array; otherwise CoursesFragment is used. Either one gets
     * ITEM_TYPE "courses" and replaces whatever is in frame_container.
     */
    private fun showStoreContent() {
        val offerContainer = requireView().findViewById<FrameLayout>(ViewIds.offer_container)
        offerContainer.visibility = View.VISIBLE
        val sessionUtility = SessionUtility.getInstance(requireActivity())

        try {
            val androidOptions = sessionUtility.getAppConfig().getJSONObject("androidOptions")
            val storeTheme = androidOptions.optString("storeTheme", "")
            val isFilterView = if (storeTheme != null && storeTheme.equals("filterview", true)) {
                true
            } else {
                androidOptions.has("storeFilters") && androidOptions.getJSONArray("storeFilters").length() > 0
            }

            val fragment = if (isFilterView) FilterViewFragment() else CoursesFragment()
            val bundle = Bundle()
            bundle.putString("ITEM_TYPE", "courses")
            fragment.arguments = bundle
            childFragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit()

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the clicked suggestion's text as SEARCH_QUERY for a new SearchResultsFragment, then
     * clears the suggestions and hides the offers. closeSearch brings the offers back through
     * showStoreContent.
     */
    private fun onSearchItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        hideKeyboard()
        val bundle = Bundle()
        val coursesFragment = SearchResultsFragment()
        bundle.putString("ITEM_TYPE", "courses")
        bundle.putBoolean("IS_SEARCH", true)
        bundle.putString(
            "SEARCH_QUERY",
            searchAdapter?.getItem(position).toString()
        )
        coursesFragment.arguments = bundle
        val ft = childFragmentManager.beginTransaction()
        ft.replace(R.id.frame_container, coursesFragment).commit()
        searchAdapter?.clear()
        requireView().findViewById<FrameLayout>(ViewIds.offer_container).visibility = View.GONE
    }

    /**
     * The badge is hidden first and shown only when the unread count is positive. For example, 5
     * shows "5", while 0 or a negative count leaves it hidden.
     */
    private fun updateNotificationCount() {
        val count: Int = sessionUtility.getUnreadNotificationCount()
        requireView().findViewById<AppCompatTextView>(ViewIds.txt_notification_count).visibility =
            View.GONE
        if (count > 0) {
            requireView().findViewById<AppCompatTextView>(ViewIds.txt_notification_count).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(ViewIds.txt_notification_count).text =
                String.format("%d", count)
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.txt_notification_count).visibility =
                View.GONE
        }
    }

    private fun setClickListeners() {
        requireView().findViewById<MaterialCardView>(ViewIds.card_profile_pic)
            .setOnClickListener { view: View -> openDrawer(view) }
        requireView().findViewById<AppCompatImageButton>(ViewIds.ib_search)
            .setOnClickListener { view: View -> openSearch(view) }
        requireView().findViewById<AppCompatImageButton>(ViewIds.ib_close_new)
            .setOnClickListener { view: View -> closeSearch(view) }
        requireView().findViewById<AppCompatImageButton>(ViewIds.ib_notifications)
            .setOnClickListener { view: View -> openNotifications(view) }
    }

    /**
     * The cast assumes the host is HomeActivity. A different host throws ClassCastException, and a
     * detached fragment fails on the !! null check.
     */
    private fun openDrawer(view: View) {
        (activity as HomeActivity?)!!.findViewById<DrawerLayout>(ViewIds.drawer_layout)
            .openDrawer(Gravity.LEFT)
    }

    /**
     * The search icon opens SearchActivity; it does not reveal the in-place search field that
     * closeSearch resets.
     */
    private fun openSearch(view: View) {
        startActivity(Intent(requireActivity(), SearchActivity::class.java))
    }

    /**
     * Clears the in-place search field, shows the top-bar icons again, hides the search frame, and
     * rebuilds the listing fragment so the screen returns to its default content.
     */
    private fun closeSearch(view: View) {
        requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv_search)
            .setText("")
        requireView().findViewById<AppCompatImageButton>(ViewIds.ib_notifications).visibility =
            View.VISIBLE
        requireView().findViewById<AppCompatImageButton>(ViewIds.ib_search).visibility =
            View.VISIBLE
        requireView().findViewById<MaterialCardView>(ViewIds.card_profile_pic).visibility =
            View.VISIBLE
        requireView().findViewById<FrameLayout>(ViewIds.frame_search).visibility = View.GONE
        hideKeyboard()

        showStoreContent()
    }

    private fun openNotifications(view: View) {
        // NotificationActivity opens only when showLoginIfNeeded returns false.
        if (!LoginGate.showLoginIfNeeded(
                requireActivity(),
                LoginSource.STORE.name,
                getString(R.string.login_notification_alert)
            )
        ) {
            startActivity(Intent(requireActivity(), NotificationActivity::class.java))
        }
    }

    /**
     * Builds one dot per adapter page, each with a 4-pixel (not dp) horizontal margin, and marks
     * dot 0 as selected. That requires at least one page, which setupOffers checks before calling
     * this. Each call adds another page-change listener to the pager. The listener resets every
     * dot and then highlights the one at the selected position, so for page 2 of 3 only dots[2]
     * shows as selected.
     */
    private fun setupPageIndicators() {
        val dotsCount = offersAdapter!!.count
        val dots = arrayOfNulls<ImageView>(dotsCount)
        requireView().findViewById<LinearLayout>(ViewIds.viewPagerCountDots).removeAllViews()

        // Create the dots
        for (i in 0 until dotsCount) {
            dots[i] = ImageView(requireContext())
            dots[i]!!.setImageDrawable(
                resources.getDrawable(R.drawable.nonselecteditem_dot)
            )

            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(4, 0, 4, 0)

            requireView().findViewById<LinearLayout>(ViewIds.viewPagerCountDots)
                .addView(dots[i], params)
        }

        // Set the first dot as selected
        dots[0]!!.setImageDrawable(
            resources.getDrawable(R.drawable.selecteditem_dot)
        )

        // Set up the OnPageChangeListener
        requireView().findViewById<ViewPager>(ViewIds.store_offers_pager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {
                    // Reset the state of all the dots
                    for (i in 0 until dotsCount) {
                        dots[i]!!.setImageDrawable(
                            resources.getDrawable(R.drawable.nonselecteditem_dot)
                        )
                    }

                    // Set the selected dot
                    dots[position]!!.setImageDrawable(
                        resources.getDrawable(R.drawable.selecteditem_dot)
                    )
                }

                override fun onPageScrollStateChanged(state: Int) {}
            }
        )
    }

    /**
     * Focusing the search field first gives the call a window token to use. As a side effect,
     * focus moves onto the search field each time this runs, including from onResume.
     */
    fun hideKeyboard() {
        requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv_search)
            .requestFocus()
        val imm =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv_search)
                .windowToken, 0
        )
    }

    /**
     * Enqueues one asynchronous request per call, and nothing cancels earlier ones, so the
     * response that arrives last decides the suggestions shown. Retrofit on Android delivers the
     * callbacks on the main thread, which is why the adapter is changed directly.
     */
    fun fetchSearchSuggestions(query: String) {
        val apiService = ApiClientHolder.getClient().create(ApiService::class.java)
        val call = apiService.searchCourses(
            query = query,
            itemType = "courses"
        )

        call.enqueue(object : Callback<CourseSearchResponse> {
            override fun onResponse(
                call: Call<CourseSearchResponse>,
                response: Response<CourseSearchResponse>
            ) {
                val filteredSuggestions: MutableList<String> = ArrayList()
                // The type check also rejects a null body, such as an error response, in which
                // case the suggestions are cleared. Items with a null title are skipped.
                if (response.body() is CourseSearchResponse) {
                    for (courseSearchItem in response.body() as CourseSearchResponse) {
                        val title = courseSearchItem.title
                        if (title != null) filteredSuggestions.add(title)
                    }
                }
                searchAdapter?.clear()
                searchAdapter?.addAll(filteredSuggestions)
                searchAdapter?.notifyDataSetChanged()
            }

            // A failure leaves the current suggestions as they were.
            override fun onFailure(call: Call<CourseSearchResponse>, t: Throwable) {
            }
        })
    }

    fun setupSearchAutoComplete() {
        // Initialize an empty adapter for suggestions
        searchAdapter = ArrayAdapter(
            requireContext(),
            R.layout.item_course_search,
            R.id.autoCompleteItem,
            mutableListOf<String>()
        )
        val autoCompleteTextView =
            requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv_search)
        // With threshold 1, the dropdown can open after a single typed character.
        autoCompleteTextView.threshold = 1
        autoCompleteTextView.setAdapter(searchAdapter)

        autoCompleteTextView.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                onSearchItemClick(
                    parent,
                    view,
                    position,
                    id
                )
            }

        autoCompleteTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every edit, including clearing the field, so closeSearch's setText("") also
            // sends a request with an empty query.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    fetchSearchSuggestions(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * Any pending scroll is removed first so the runnable is never queued twice. No offers, null
     * or empty, hides the container. Otherwise the height is 260 dp in portrait and 220 dp in
     * landscape. The adapter's ratio is 1 in portrait and height/width in landscape; for example,
     * 1080/2340 gives about 0.46.
     */
    fun setupOffers() {
        autoScrollHandler.removeCallbacks(autoScrollRunnable) // Stop auto-scroll
        val offersList = AppUtils.getOffers(
            SessionUtility.getInstance(context)
        )
        if (offersList == null || offersList.length() == 0) {
            requireView().findViewById<FrameLayout>(ViewIds.offer_container).visibility =
                View.GONE
        } else {
            requireView().findViewById<FrameLayout>(ViewIds.offer_container).visibility =
                View.VISIBLE
            val displayMetrics = resources.displayMetrics
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            val orientation = resources.configuration.orientation

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                offerHeight = AppUtils.dpToPx(resources, 260f).toInt()
                offersAdapter = OffersPagerAdapter(
                    (activity as AppCompatActivity?)!!.supportFragmentManager,
                    requireContext(),
                    1f
                )
            } else {
                offerHeight = AppUtils.dpToPx(resources, 220f).toInt()
                offersAdapter = OffersPagerAdapter(
                    (activity as AppCompatActivity?)!!.supportFragmentManager,
                    requireContext(),
                    height.toFloat() / width
                )
            }
            val pager = requireView().findViewById<ViewPager>(ViewIds.store_offers_pager)
            pager.adapter = offersAdapter
            try {
                if (offersAdapter!!.count > 0) {
                    // Setting the off-screen limit to the page count keeps every offer page alive,
                    // so the auto-scroll never has to recreate pages.
                    pager.offscreenPageLimit = offersAdapter!!.count
                    setupPageIndicators()
                    // Auto-scroll every 4 seconds
                    autoScrollHandler.postDelayed(autoScrollRunnable, 4000)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val offerContainer = requireView().findViewById<FrameLayout>(ViewIds.offer_container)
            // This cast requires the offer container's parent to be a CollapsingToolbarLayout; any
            // other parent throws ClassCastException.
            val params = offerContainer.layoutParams as CollapsingToolbarLayout.LayoutParams
            params.height = offerHeight
            offerContainer.layoutParams = params
            // Set after the adapter is attached so the pager reopens on the last auto-scrolled
            // page. A position past the end is clamped by ViewPager.
            pager.currentItem = savedPagerPosition
        }
    }

}
