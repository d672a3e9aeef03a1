/*
 * Searches live sessions for a query and shows the results in a RecyclerView, toggling a progress
 * bar and an empty-state view around the request. search builds a SearchRequest and sends it
 * through AnyFeedRepository.fetchLiveSessions. Its callback then either shows the empty view,
 * shows the results in a fresh adapter, or shows the error message. clearSearchResults empties
 * whatever adapter is currently held. Both methods call requireView, so they must run only while
 * the fragment's view exists.
 */
package app.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.BaseSessionFragment
import app.livesessions.LiveSessionsAdapter
import network.ApiError
import app.resources.ViewIds
import app.utils.Toaster
import app.search.FilterGroup
import app.search.FilterItem
import app.search.SearchRequest
import app.search.SortOption
import utils.AnyFeedRepository
import utils.ArgumentKeys
import com.mathongo.courses.R
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.models.LiveSessionsListResponse

class WebinarSearchFragment : BaseSessionFragment() {

    private var query: String? = null
    private var adapter: LiveSessionsAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_webinar_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        query = arguments?.getString(ArgumentKeys.QUERY)
    }

    fun clearSearchResults() {
        requireView().findViewById<View>(ViewIds.ll_empty).visibility = View.GONE
        // Clears the list returned by the adapter's getSessions and redraws. Both calls are
        // skipped while no adapter is set, which is the case until a search returns data.
        adapter?.getSessions()?.clear()
        adapter?.notifyDataSetChanged()
    }

    companion object

    fun search(searchQuery: String) {
        // The list and spinner are shown together, so old results stay visible under the spinner
        // until the answer arrives.
        requireView().findViewById<View>(ViewIds.ll_empty).visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.recycler_view).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.VISIBLE

        val filterItems: MutableList<FilterItem> = java.util.ArrayList<FilterItem>()
        val group = FilterGroup()
        // Results are sorted on startTime in the "descend" direction. Only page 0 with up to 500
        // items is requested, so any further matches are not fetched.
        val options = SortOption("startTime", "descend")
        filterItems.add(FilterItem("EQUALS", false))

        group.setFilters(filterItems)

        val searchRequest = SearchRequest()
        searchRequest.setFilterGroup(group)
        searchRequest.setSort(options)
        searchRequest.setPage(0)
        searchRequest.setLimit(500)
        searchRequest.setQuery(searchQuery)
        AnyFeedRepository.fetchLiveSessions(
            searchRequest,
            object : AnyFeedRepository.LiveSessionsCallback {
                override fun onSuccess(liveSessionsListResponse: LiveSessionsListResponse) {
                    // The screen may have been left before the answer came.
                    if (view == null) return
                    requireView().findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
                    // A null or empty data list shows the empty view and hides the list, leaving
                    // any earlier adapter attached but hidden.
                    if (liveSessionsListResponse.data.isNullOrEmpty()) {
                        requireView().findViewById<View>(ViewIds.ll_empty).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(ViewIds.recycler_view).visibility = View.GONE
                        return
                    }
                    val layoutManager: RecyclerView.LayoutManager =
                        WrapContentLinearLayoutManager(
                            requireActivity(),
                            RecyclerView.VERTICAL,
                            false
                        )
                    // Each successful search creates a new adapter with an empty list, attaches
                    // it, then fills it through updateSessions, so results never build up across
                    // searches. The host activity must be a BaseActivity for this cast.
                    setAdapter(
                        LiveSessionsAdapter(
                            activity as BaseActivity,
                            java.util.ArrayList<LiveSessionModel>(),
                            true, false,
                            false
                        )
                    )
                    requireView().findViewById<RecyclerView>(ViewIds.recycler_view).apply {
                        this.layoutManager = layoutManager
                        this.adapter = this@WebinarSearchFragment.getAdapter()
                    }
                    liveSessionsListResponse.data?.let {
                        getAdapter()!!.updateSessions(
                            it
                        )
                    }
                }

                override fun onError(error: ApiError?) {
                    if (view == null) return
                    requireView().findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
                    // On failure only the spinner is hidden, while the list and empty view keep
                    // their earlier visibility.
                    Toaster.show(error?.message)
                }
            })
    }

    fun getAdapter(): LiveSessionsAdapter? {
        return adapter
    }

    fun setAdapter(adapter: LiveSessionsAdapter?) {
        this.adapter = adapter
    }
}
