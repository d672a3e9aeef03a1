/*
 * Builds one eBook list and fills it through one path: load picks the source, and show turns the
 * JSON into BookEntity rows. "Downloaded" reads the local BookDatabase JSON and filters it by
 * title. Every other tab calls users/books on a background thread with tab, limit, skip and q.
 * pageOffset feeds skip: it starts at 0 and loadMoreBooks raises it by PAGE_SIZE. onResume reloads
 * or re-marks download states according to the static flags on LibraryFragment. The adapter's
 * download receivers live exactly as long as the view.
 */
package app.billing

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MyBookListAdapter
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.BookReaderActivity
import com.galridex.reader.entities.BookEntity
import com.mathongo.courses.R
import jh.BookDatabase
import ei.AppConstants
import network.HttpClient
import org.json.JSONArray
import org.json.JSONObject
import util.AppUtils
import util.SessionUtility

/**
 * One eBook page of the library ("Recent", "All eBooks" or "Downloaded"). "All eBooks" pages by 12;
 * "Downloaded" lists the books kept in the local book store, so it works offline.
 */
class MyBooksFragment : Fragment(), MyBookListAdapter.BookSelectListener {

    /**
     * Compared as an exact string; any value other than "Downloaded" or "Recent" is sent to the
     * server as the tab.
     */
    @JvmField
    var selectedTab: String = "All eBooks"
    private var searchQuery = ""
    /**
     * Holds the skip of the last page asked for: 0, then 12, 24 and so on.
     */
    private var pageOffset = 0
    private lateinit var adapter: MyBookListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Arguments are read here so that onViewCreated already sees the tab and the query.
        selectedTab = arguments?.getString(TAB) ?: selectedTab
        searchQuery = arguments?.getString(QUERY) ?: ""
        return inflater.inflate(R.layout.fragment_library_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = MyBookListAdapter(requireActivity(), ArrayList(), this, this)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = this@MyBooksFragment.adapter
        }
        // Paired with the unregister call in onDestroyView.
        adapter.registerDownloadReceivers()
        pageOffset = 0
        // "Recent" is left to onResume, which always loads it; loading here as well would fetch it
        // twice.
        if (selectedTab != "Recent") load(0)
    }

    override fun onResume() {
        super.onResume()
        // Another page may have downloaded or removed a book meanwhile (downloadingBook says so for the
        // Downloaded list), or opened one to read (Recent loads on each return).
        if (selectedTab == "Downloaded" && LibraryFragment.downloadingBook) {
            LibraryFragment.downloadingBook = false
            load(0)
        } else if (selectedTab == "Recent") {
            load(0)
        } else if (!LibraryFragment.downloadingFlag) {
            adapter.updateDownloadStatuses(downloadedIds())
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        adapter.unregisterDownloadReceivers()
        super.onDestroyView()
    }

    fun getPageOffset(): Int = pageOffset

    fun loadMoreBooks(more: Boolean) {
        // The first call asks for skip 12, the next for 24; show appends these pages.
        pageOffset += PAGE_SIZE
        load(pageOffset)
    }

    /**
     * Splits the stored text on commas and trims each part; show marks a book "Remove" only when
     * its id equals one whole entry.
     */
    private fun downloadedIds(): List<String> =
        SessionUtility.getInstance(requireActivity()).getDownloadedBookList().split(",").map { it.trim() }

    private fun load(skip: Int) {
        val userId = ApplicationLevel.getInstance().getUserId()
        if (selectedTab == "Downloaded") {
            val stored = BookDatabase.getBooksJson(userId, requireActivity()).trim()
            // A blank store gives an empty array, which ends in the "no books" message.
            val books = if (stored.isEmpty()) JSONArray() else JSONObject(stored).getJSONArray("data")
            // The search matches the title, as the server's does for the other pages.
            show(JSONArray((0 until books.length()).map { books.getJSONObject(it) }
                .filter { it.getJSONObject("galridex:resource").optString("galridex:title").contains(searchQuery, true) }), null, skip)
            return
        }
        // For example, the second "All eBooks" page sends tab=All eBooks, limit=12, skip=12 and q.
        val params = hashMapOf("tab" to selectedTab, "limit" to PAGE_SIZE.toString(), "skip" to skip.toString(), "q" to searchQuery)
        Thread {
            val body = HttpClient.getJson("users/books", params)
            // If the activity or the view is gone when the answer arrives, the result is dropped.
            activity?.runOnUiThread { if (view != null) show(body?.optJSONArray("data"), body?.optJSONArray("downloadedBooks"), skip) }
        }.start()
    }

    private fun show(data: JSONArray?, downloads: JSONArray?, skip: Int) {
        // Runs on the main thread, because both callers in load reach it there.
        val view = requireView()
        view.findViewById<View>(R.id.progress_bar).visibility = View.GONE
        MyBookListAdapter.isPageLoaded = false
        if (data == null) {
            // A failed later page leaves the rows already shown and shows no message.
            if (skip == 0) showMessage(getString(R.string.somethingwentwrong))
            return
        }
        val prefs = SessionUtility.getInstance(requireActivity())
        // The server's record of this user's downloads, per book and device, for the device limit.
        if (downloads != null) prefs.setDownloadedBookList(downloads.toString())
        val downloaded = downloadedIds()
        val books = ArrayList<BookEntity>()
        for (i in 0 until data.length()) {
            val json = data.getJSONObject(i)
            val resource = json.getJSONObject("galridex:resource")
            books.add(BookEntity().apply {
                // The resource id is used as both ids and as the fallback for webUrlId; bookType
                // falls back to "reflow".
                bookIdExist = resource.getString("id")
                bookId = bookIdExist
                title = resource.optString("galridex:title")
                author = resource.optString("galridex:authors")
                bookType = resource.optString("galridex:type", "reflow")
                // Trailing slashes are trimmed from BASE_URL so that exactly one slash comes
                // before "books/<id>/cover".
                thumbnailUrl = AppConstants.BASE_URL.trimEnd('/') + "/books/" + bookIdExist + "/cover"
                webUrlId = json.optString("webUrlId", bookIdExist)
                bookJsonObject = json.toString()
                donloadStatus = if (downloaded.contains(bookIdExist)) "Remove" else "Download"
            })
        }
        // The first page replaces the rows; later pages are appended.
        if (skip == 0) adapter.clearBooks()
        adapter.setBookList(books)
        // The empty check runs on the whole adapter, so an empty later page does not hide the rows
        // already loaded.
        if (adapter.itemCount == 0) showEmptyView() else view.findViewById<View>(R.id.txt_error_message).visibility = View.GONE
    }

    private fun showMessage(text: String) {
        requireView().findViewById<TextView>(R.id.txt_error_message).apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }

    fun showEmptyView() = showMessage(getString(R.string.library_no_books))

    fun openFixedBook(book: BookEntity, offline: Boolean) = openReader(book, offline)

    /**
     * PDFs always open with offline set to true.
     */
    fun openPdfBook(book: BookEntity) = openReader(book, true)

    fun openReflowBook(book: BookEntity, offline: Boolean) = openReader(book, offline)

    private fun openReader(book: BookEntity, offline: Boolean) {
        // The path is the download root, then the user id, then the book id; a pdf adds ".spk" to
        // it.
        val folder = SessionUtility.getInstance(requireActivity()).getDownloadPath("") + "/" +
            ApplicationLevel.getInstance().getUserId() + "/" + book.bookIdExist
        startActivity(Intent(requireActivity(), BookReaderActivity::class.java)
            .putExtra(BookReaderActivity.BOOK_ID, book.bookIdExist)
            .putExtra(BookReaderActivity.BOOK_TITLE, book.title)
            .putExtra(BookReaderActivity.OFFLINE, offline)
            .putExtra(BookReaderActivity.BOOK_PATH, if (book.bookType.equals("pdf", true)) "$folder.spk" else folder))
    }

    /**
     * A tap opens the course detail screen by web URL id, not the reader.
     */
    override fun onBookSelected(book: BookEntity) {
        startActivity(AppUtils.getCourseDetailIntent(requireActivity())
            .putExtra("COURSE_WEB_URL", book.webUrlId)
            .putExtra("ITEM_TYPE", "books"))
    }

    companion object {
        /**
         * Used both as the request limit and as the step of pageOffset.
         */
        const val PAGE_SIZE = 12
        private const val TAB = "TAB"
        private const val QUERY = "SEARCH_QUERY"

        @JvmStatic
        fun newInstance(tab: String, searchQuery: String) = MyBooksFragment().apply {
            arguments = Bundle().apply {
                putString(TAB, tab)
                putString(QUERY, searchQuery)
            }
        }
    }
}
