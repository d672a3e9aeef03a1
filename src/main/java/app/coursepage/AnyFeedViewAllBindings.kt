/*
 * Holds the view bindings of the course view-all screen and of two pieces it reuses: the four-card
 * loading placeholder and a category chip. AnyFeedCourseViewAllBinding inflates its layout with no
 * parent, resolves each view by id, and builds a LoadingCardsBinding from the included loading
 * layout, which in turn finds each card's own placeholder view. CategoryChipBinding is created
 * only through its inflate. The sub-category chips reuse it through a type alias, so both chip
 * rows share one layout and one set of fields.
 */
package app.coursepage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.mathongo.courses.R

/** Views of activity_anyfeed_course_view_all: the view-all list with its chip rows. */
class AnyFeedCourseViewAllBinding private constructor(private val rootView: View) : ViewBinding {
    val backButton: View = rootView.findViewById(R.id.back_button)
    val titleText: TextView = rootView.findViewById(R.id.title_text)
    val categoryRecycler: RecyclerView = rootView.findViewById(R.id.category_recycler)
    /**
     * The sub-category row has its own container view, apart from its recycler, so the whole row
     * can be shown or hidden at once.
     */
    val subCategoryLayout: View = rootView.findViewById(R.id.sub_category_layout)
    val subCategoryRecycler: RecyclerView = rootView.findViewById(R.id.sub_category_recycler)
    val scrollView: NestedScrollView = rootView.findViewById(R.id.scroll_view)
    val bookRecycler: RecyclerView = rootView.findViewById(R.id.book_recycler)
    val loadingLayout = LoadingCardsBinding(rootView.findViewById(R.id.loading_layout))

    override fun getRoot() = rootView

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater) =
            AnyFeedCourseViewAllBinding(inflater.inflate(R.layout.activity_anyfeed_course_view_all, null, false))
    }
}

/** The four placeholder cards shown until the first page arrives (layout_anyfeed_loading). */
class LoadingCardsBinding(private val rootView: View) : ViewBinding {
    /**
     * Holds just the placeholder view of one shimmer card.
     */
    class Card(val placeholder: View)

    /**
     * This looks up the card container by id and then the placeholder inside it, so each card must
     * contain a view with the placeholder id. The four cards can share that inner id because each
     * search stays within its own card.
     */
    private fun card(id: Int) = Card(rootView.findViewById<View>(id).findViewById(R.id.placeholder))
    val shimmerOne = card(R.id.shimmer_one)
    val shimmerTwo = card(R.id.shimmer_two)
    val shimmerThree = card(R.id.shimmer_three)
    val shimmerFour = card(R.id.shimmer_four)

    override fun getRoot() = rootView
}

/** One category chip (item_category_chip): its background layout and text. */
class CategoryChipBinding private constructor(private val rootView: View) : ViewBinding {
    val chipLayout: View = rootView.findViewById(R.id.chip_layout)
    val chipText: TextView = rootView.findViewById(R.id.chip_text)

    override fun getRoot() = rootView

    companion object {
        /**
         * attach goes straight to LayoutInflater. With attach true and a parent, the root returned
         * is the parent rather than the chip, and chipLayout and chipText are then looked up
         * across the parent's whole tree.
         */
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            CategoryChipBinding(inflater.inflate(R.layout.item_category_chip, parent, attach))
    }
}

/** The sub-category chips look and bind the same as the category chips. */
typealias SubCategoryChipBinding = CategoryChipBinding
