/*
 * Sets up a vertical category list, asks AnyFeedRepository for the categories and, on success,
 * hands a copy of them to a CategoryAdapter with this fragment as its click listener.
 * onCategorySelected then starts StoreCategoryActivity at level 1 with the tapped title, an empty
 * JSON query and an empty breadcrumb list.
 */
package app.billing

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CategoryAdapter
import com.galridex.reader.activity.StoreCategoryActivity
import com.galridex.reader.entities.StoreCategoryEntity
import com.mathongo.courses.R
import network.ApiError
import utils.AnyFeedRepository

/** The store in filter view: the top-level categories; a tap opens the category (StoreCategoryActivity). */
class FilterViewFragment : Fragment(), CategoryAdapter.CategoryClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.store_categories_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.store_categories_list)
        list.layoutManager = LinearLayoutManager(context)
        // The second argument is passed as null; the listener runs once the repository answers.
        AnyFeedRepository.fetchCategories(object : AnyFeedRepository.CategoryListener {
            override fun onSuccess(categoryDataResponse: List<StoreCategoryEntity>) {
                // The adapter gets its own ArrayList copy of the response.
                list.adapter = CategoryAdapter(ArrayList(categoryDataResponse), this@FilterViewFragment)
            }
            // On an error no adapter is set, so the list stays blank.
            override fun onError(error: ApiError) {}
        }, null)
    }

    override fun onCategorySelected(category: StoreCategoryEntity) {
        // ITEM_TYPE is forwarded from this fragment's arguments and is null when they lack it or
        // are absent.
        startActivity(Intent(requireContext(), StoreCategoryActivity::class.java)
            .putExtra("ITEM_TYPE", arguments?.getString("ITEM_TYPE"))
            .putExtra("ITEM_LEVEL", 1)
            .putExtra("ITEM_TITLE", category.title)
            .putExtra("QUERY_DATA", "{}")
            .putStringArrayListExtra("BREAD_CRUM", arrayListOf()))
    }
}
