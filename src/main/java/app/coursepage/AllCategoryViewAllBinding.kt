/*
 * Binds the all-categories screen. inflate builds the layout with no parent, and the constructor
 * looks up the back button, the category row, the scroll view and the course list, and wraps two
 * included layouts in their own bindings. The declared non-null types make Kotlin check each
 * lookup, so a missing id fails during construction. The constructor is private, so inflate is the
 * only way to build one.
 */
package app.coursepage

import android.view.LayoutInflater
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.mathongo.courses.R

/** Views of activity_all_category_view_all: the categories row above all courses. */
class AllCategoryViewAllBinding private constructor(private val rootView: View) : ViewBinding {
    val backButton: View = rootView.findViewById(R.id.back_button)
    /**
     * The title include is found by id and handed to SectionTitleBinding.bind.
     */
    val titleLayout: SectionTitleBinding = SectionTitleBinding.bind(rootView.findViewById(R.id.title_layout))
    val categoryRecycler: RecyclerView = rootView.findViewById(R.id.category_recycler)
    val scrollView: NestedScrollView = rootView.findViewById(R.id.scroll_view)
    val bookRecycler: RecyclerView = rootView.findViewById(R.id.book_recycler)
    /**
     * LoadingCardsBinding resolves its four placeholder cards as soon as it is built here.
     */
    val loadingLayout = LoadingCardsBinding(rootView.findViewById(R.id.loading_layout))

    override fun getRoot() = rootView

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater) =
            AllCategoryViewAllBinding(inflater.inflate(R.layout.activity_all_category_view_all, null, false))
    }
}
