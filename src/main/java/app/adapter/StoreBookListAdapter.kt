package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.entities.BookEntity
import com.mathongo.courses.R
import feed.BookCard

/**
 * The store grid. Binding the last card of a full page asks the listener for the next page.
 */
class StoreBookListAdapter(
    private val activity: FragmentActivity,
    private val books: ArrayList<BookEntity>,
    private val currencySymbol: String,
    private val horizontal: Boolean,
    private val listener: BookClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface BookClickListener {
        fun onBookClicked(model: BookEntity)
        fun getSkipCount(): Int
        fun loadCourses(isLoadMore: Boolean)
    }

    companion object {
        /** Set when the store list must be fetched again (e.g. after a purchase). */
        @JvmField var refreshRequired = false
        const val PAGE_SIZE = 12
    }

    fun addItems(items: ArrayList<BookEntity>) {
        val start = books.size
        books.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }

    override fun getItemCount() = books.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_store_book, parent, false)
        if (horizontal) view.layoutParams.width = (160 * activity.resources.displayMetrics.density).toInt()
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val book = books[position]
        if (book.currencySymbol.isEmpty()) book.currencySymbol = currencySymbol
        BookCard.bind(holder.itemView, book, true)
        holder.itemView.setOnClickListener { listener.onBookClicked(book) }
        // The last card of a full page: there may be more.
        if (position == books.size - 1 && books.size >= listener.getSkipCount() + PAGE_SIZE) {
            listener.loadCourses(true)
        }
    }
}
