/*
 * Holds a mutable list of BookEntity plus an optional trailing loading row, present while the
 * loading flag is set. Callers page by adding the loading row, removing it and appending items.
 * View type 0 draws a card through BookCard, and type 1 draws the loading layout. Horizontal mode
 * fixes each card's width.
 */
package feed

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.entities.BookEntity
import com.mathongo.courses.R
import util.AppUtils
import util.SessionUtility

/**
 * The store's course list: one card per item, plus a loading row at the end while a further page
 * loads. A tap opens the course page.
 */
class BookListAdapter(
    private val context: Context,
    val books: ArrayList<BookEntity>,
    private val vertical: Boolean,
    private val showPrice: Boolean,
    private val meta: Any?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var loading = false

    /** A package's courses or eBooks: a grid of cards without prices. */
    constructor(activity: Activity, books: ArrayList<BookEntity>, itemType: String?) :
        this(activity, books, true, false, itemType)

    fun addLoading() { loading = true; notifyItemInserted(books.size) }

    fun removeLoading() { if (loading) { loading = false; notifyItemRemoved(books.size) } }

    fun clear() { books.clear(); loading = false; notifyDataSetChanged() }

    /**
     * Only the appended range is reported. For example, 10 books plus 5 new ones inserts positions
     * 10 to 14.
     */
    fun addItems(items: List<BookEntity>) {
        val start = books.size
        books.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }

    fun setBooks(items: ArrayList<BookEntity>) {
        // Passing the adapter's own list would otherwise clear it before copying from it.
        if (items !== books) { books.clear(); books.addAll(items) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = books.size + if (loading) 1 else 0

    /**
     * Any position past the books is the loading row.
     */
    override fun getItemViewType(position: Int) = if (position < books.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 0) R.layout.item_store_book else R.layout.item_loading
        val view = LayoutInflater.from(context).inflate(layout, parent, false)
        // This is 160 dp in pixels; at density 2.0 it comes to 320.
        if (!vertical && viewType == 0) view.layoutParams.width = (160 * context.resources.displayMetrics.density).toInt()
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loading row has nothing to bind.
        if (position >= books.size) return
        val book = books[position]
        // A missing currency symbol is filled from the session and stays on the entity.
        if (book.currencySymbol.isEmpty()) book.currencySymbol = SessionUtility.getInstance(context).getCurrencySymbol()
        BookCard.bind(holder.itemView, book, showPrice)
        holder.itemView.setOnClickListener {
            // The course page gets the web URL id, or the book id when that is empty. It also gets
            // the product type, or else the meta string, or else an empty string.
            context.startActivity(
                AppUtils.getCourseDetailIntent(context)
                    .putExtra("COURSE_WEB_URL", book.webUrlId.ifEmpty { book.bookId })
                    .putExtra("ITEM_TYPE", book.productType.ifEmpty { meta as? String ?: "" })
                    .putExtra("ITEM_TITLE", book.title)
            )
        }
    }
}
