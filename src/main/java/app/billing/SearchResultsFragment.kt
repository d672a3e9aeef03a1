/*
 * Runs one search through the Retrofit ApiService once the view exists and shows the hits in a
 * grid. The query comes from SEARCH_QUERY and the item type from ITEM_TYPE. Each hit becomes a
 * BookEntity carrying its id, title and the requested type. The progress bar hides on either
 * outcome, and the empty-text view reports no hits or a failure.
 */
package app.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.entities.BookEntity
import com.mathongo.courses.R
import di.ApiClientHolder
import di.ApiService
import feed.BookListAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import th.CourseSearchResponse

/** The store items matching SEARCH_QUERY (of ITEM_TYPE); a tap opens the item. */
class SearchResultsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.store_courses_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without ITEM_TYPE the search and the items use courses.
        val itemType = arguments?.getString("ITEM_TYPE") ?: "courses"
        val books = BookListAdapter(requireActivity(), arrayListOf(), true, false, null)
        view.findViewById<RecyclerView>(R.id.course_items_list).apply {
            layoutManager = GridLayoutManager(context, resources.getInteger(R.integer.store_courses_columns_count_list))
            adapter = books
        }
        val progress = view.findViewById<View>(R.id.course_progress_bar)
        val empty = view.findViewById<TextView>(R.id.no_data_text)
        ApiClientHolder.getClient().create(ApiService::class.java)
            .searchCourses(arguments?.getString("SEARCH_QUERY") ?: "", itemType)
            .enqueue(object : Callback<CourseSearchResponse> {
                override fun onResponse(call: Call<CourseSearchResponse>, response: Response<CourseSearchResponse>) {
                    progress.visibility = View.GONE
                    // Retrofit returns a null body for an unsuccessful response; orEmpty turns it
                    // into no hits, so the no-courses text shows instead of the error.
                    val found = response.body().orEmpty().map { item ->
                        BookEntity().apply { bookId = item.id ?: ""; webUrlId = bookId; title = item.title ?: ""; productType = itemType }
                    }
                    books.addItems(found)
                    // The empty text is shown only when nothing matched; otherwise it keeps the
                    // visibility it already had.
                    if (found.isEmpty()) { empty.setText(R.string.no_course_found); empty.visibility = View.VISIBLE }
                }
                override fun onFailure(call: Call<CourseSearchResponse>, t: Throwable) {
                    progress.visibility = View.GONE
                    // Only a transport or conversion failure reaches here.
                    empty.setText(R.string.somethingwentwrong); empty.visibility = View.VISIBLE
                }
            })
    }
}
