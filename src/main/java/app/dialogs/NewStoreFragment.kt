/*
 * Builds a vertical list backed by an AnyFeedCategoryAdapter, then asks the repository for the
 * home sections. Each section entity is wrapped in an AnyFeedMain keyed by its own key, and the
 * whole list is submitted at once. The fetch runs each time the view is created.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.entities.StoreHomeEntity
import com.galridex.reader.models.AnyFeedMain
import com.mathongo.courses.R
import feed.AnyFeedCategoryAdapter
import feed.AnyFeedType
import network.ApiError
import utils.AnyFeedRepository

/** The new store home: the server's home sections (categories, courses, packages), one row each. */
class NewStoreFragment : BaseSessionFragment() {

    companion object {
        fun newInstance() = NewStoreFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_store_new, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is local to this view, so only the listener below keeps a reference to it
        // for the result.
        val adapter = AnyFeedCategoryAdapter(requireActivity())
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        AnyFeedRepository.fetchHomeSections(object : AnyFeedRepository.HomeListener {
            // A section with no key falls back to the courses type's key, so it is still shown as
            // a row.
            override fun onSuccess(sections: List<StoreHomeEntity>) =
                adapter.submitList(sections.map { AnyFeedMain(it.key ?: AnyFeedType.COURSES.key(), entity = it) })
            // Errors are dropped, so a failed fetch leaves the list empty with no message.
            override fun onError(error: ApiError) {}
        })
    }
}
