/*
 * Shows the user's courses, or the archived ones, fetched from users/courses on a worker thread
 * each time the fragment resumes, and answers the list adapter's callbacks. Each reply fills the
 * adapter, replaces the stored list of downloaded course ids, and seeds the filter list once.
 * parse reads those stored ids to mark each course as removable or downloadable and to tell
 * courses imported from storage apart. The bottom sheet ticks filters in place: closeFilters
 * restores the snapshot taken when the sheet opened, and applyFilters reloads. Archiving or
 * unarchiving reloads on success, and a folder picked for import goes to the adapter's
 * startImport.
 */
package app.billing

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CourseListAdapter
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.models.VerticalFilter
import com.google.gson.Gson
import com.mathongo.courses.R
import ei.AppConstants
import network.HttpClient
import org.json.JSONArray
import org.json.JSONObject
import util.AppUtils
import util.SessionUtility

/**
 * My courses (or, with ARCHIVED, my archived courses): open, filter, archive and unhide, download a
 * certificate, and import a course from storage when it is not on the device.
 */
class MyCoursesFragment : Fragment(), CourseListAdapter.CourseActionListener {

    /**
     * Read from the arguments in onCreateView; it picks the adapter, the header and the archived
     * value sent with every load.
     */
    private var archived = false
    private var searchQuery = ""
    /**
     * Empty until the first reply that carries filters; show never replaces it after that, so
     * ticks survive reloads.
     */
    private var filters = ArrayList<VerticalFilter>()
    /**
     * One tick per filter, by position; zip in closeFilters pairs them by index and stops at the
     * shorter list.
     */
    private var ticksAtOpen = listOf<Boolean>()
    private lateinit var adapter: CourseListAdapter
    /**
     * The course whose folder pick is under way, kept across the system picker so onActivityResult
     * knows which course to import.
     */
    private var importing: BookEntity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Missing arguments mean the unarchived list with an empty search query.
        archived = arguments?.getBoolean(ARCHIVED) ?: false
        searchQuery = arguments?.getString(QUERY) ?: ""
        val view = inflater.inflate(R.layout.fragment_library_list, container, false)
        val prefs = SessionUtility.getInstance(requireActivity())
        // Archived courses can be unhidden only where the organisation supports archiving.
        adapter = if (archived) CourseListAdapter(this, requireActivity(), ArrayList(), prefs.getBoolean("archiveCourseSupport", true))
            else CourseListAdapter(this, requireActivity(), ArrayList())
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = this@MyCoursesFragment.adapter
        }
        if (archived) view.findViewById<TextView>(R.id.txt_title).apply {
            text = getString(R.string.library_archived)
            visibility = View.VISIBLE
        } else view.findViewById<View>(R.id.btn_filter).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // Taken just before the sheet is shown, since the sheet changes these same filter
                // objects.
                ticksAtOpen = filters.map { it.selected }
                LibraryFiltersBottomSheet.newInstance(filters).show(childFragmentManager, "filters")
            }
        }
        return view
    }

    // Loads again on each return, so a course moved in or out of the archive elsewhere shows where it now is.
    override fun onResume() {
        super.onResume()
        load()
    }

    /** Cancel: the sheet ticks the filters themselves, so their ticks go back to what they were when it opened. */
    fun closeFilters() = filters.zip(ticksAtOpen).forEach { (filter, ticked) -> filter.selected = ticked }

    fun applyFilters() = load()

    private fun load() {
        // Comma-joins the ticked filters' galridexResourceGalridexFilter1 values; a null id adds
        // an empty entry, and with none ticked filter1 is an empty string. Two ticked filters with
        // values a and b send filter1=a,b.
        val selected = filters.filter { it.selected }.joinToString(",") { it.id?.galridexResourceGalridexFilter1 ?: "" }
        val params = hashMapOf("archived" to archived.toString(), "q" to searchQuery, "filter1" to selected)
        // The request blocks, so it runs on its own thread.
        Thread {
            val body = HttpClient.getJson("users/courses", params)
            // The reply is shown only while an activity and a view still exist; one arriving after
            // the view is destroyed is dropped.
            activity?.runOnUiThread { if (view != null) show(body) }
        }.start()
    }

    private fun show(body: JSONObject?) {
        val view = requireView()
        view.findViewById<View>(R.id.progress_bar).visibility = View.GONE
        val message = view.findViewById<TextView>(R.id.txt_error_message)
        // A null body counts as a failed request: the error text shows and the list keeps its
        // previous items.
        if (body == null) {
            message.text = getString(R.string.somethingwentwrong)
            message.visibility = View.VISIBLE
            return
        }
        val prefs = SessionUtility.getInstance(requireActivity())
        // The reply's downloaded ids are stored before they are read back below, so the marks
        // follow this reply.
        body.optJSONArray("downloadedCourses")?.let { prefs.saveDownloadedCourses(it.toString()) }
        // Filters are built only the first time, so a reload does not reset the user's ticks.
        body.optJSONArray("filters")?.let { list ->
            if (filters.isEmpty()) filters = ArrayList((0 until list.length()).map { Gson().fromJson(list.getString(it), VerticalFilter::class.java) })
        }
        // Split on commas and trimmed; an id matches only as a whole entry, so course 12 does not
        // match 123.
        val downloaded = prefs.getDownloadedCourses().split(",").map { it.trim() }
        // A reply without data counts as an empty list and shows the no-courses message.
        val data = body.optJSONArray("data") ?: JSONArray()
        val courses = ArrayList((0 until data.length()).map { parse(data.getJSONObject(it), downloaded) })
        adapter.setBooks(courses)
        // The text is always reset here, replacing an earlier error message, and shown only when
        // nothing came back.
        message.text = getString(R.string.library_no_courses)
        message.visibility = if (courses.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun parse(json: JSONObject, downloaded: List<String>): BookEntity {
        // A course without galridex:resource makes getJSONObject throw, which ends the whole show
        // call.
        val resource = json.getJSONObject("galridex:resource")
        // Read again for each course.
        val importType = SessionUtility.getInstance(requireActivity()).getImportType()
        return BookEntity().apply {
            bookId = json.getString("_id")
            title = resource.optString("galridex:title")
            publisher = resource.optString("galridex:publisher")
            subject = json.optString("validity")
            // The validity is shown unless the server says otherwise.
            isShowValidity = json.optBoolean("showValidity", true)
            isCertificate = json.optBoolean("certificate")
            // A course on this device that was imported from storage has no files of the app's own to delete.
            courseType = if (downloaded.contains(bookId) && importType == "sdcard") "sdcard" else json.optString("courseType", "course")
            isExpired = json.optBoolean("expired")
            liveTestCount = json.optInt("liveTestCount")
            liveClassCount = json.optInt("liveClassCount")
            isAvailableForMembership = json.optBoolean("availableForMembership")
            coursesCountPackage = json.optInt("coursesCount")
            courseProgress = json.optInt("progress")
            // Trailing slashes of the base are dropped first, so a base of x/ and id 7 give
            // x/courses/7/cover.
            thumbnailUrl = AppConstants.BASE_URL.trimEnd('/') + "/courses/" + bookId + "/cover"
            // Without a webUrlId the course id is used.
            webUrlId = json.optString("webUrlId", bookId)
            productType = "courses"
            bookJsonObject = json.toString()
            // onOpen compares against download, so every other course opens directly.
            donloadStatus = if (downloaded.contains(bookId)) "remove" else "download"
        }
    }

    override fun onOpen(book: BookEntity) {
        // The activation check comes first, so a course that isn't allowed never reaches the
        // offline branch.
        if (!adapter.isCourseAllowed(book.bookId)) {
            adapter.showActivationAlert()
        } else if (book.donloadStatus == "download" && !AppUtils.isNetworkAvailable(requireActivity())) {
            // Offline, a course that is not on the device can only come from storage.
            if (adapter.canDownloadCourse(book.bookId)) adapter.showImportSdcardDialog(book) else adapter.showDownloadNotAllowedAlert()
        } else {
            // The detail screen gets the web url id and the product type, which parse always sets
            // to courses.
            startActivity(AppUtils.getCourseDetailIntent(requireActivity())
                .putExtra("COURSE_WEB_URL", book.webUrlId)
                .putExtra("ITEM_TYPE", book.productType))
        }
    }

    override fun onImport(book: BookEntity) {
        importing = book
        // Opens the system folder picker; the result comes back to onActivityResult under
        // PICK_FOLDER.
        startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), PICK_FOLDER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        val book = importing
        // A cancelled pick, another request code, or no pending course leaves everything
        // unchanged.
        if (requestCode == PICK_FOLDER && resultCode == Activity.RESULT_OK && uri != null && book != null) {
            // Sets the shared sync flag before the adapter starts copying.
            CourseSyncState.syncInProgress = true
            // Its files stay in the picked folder: removing it from the device deletes none of the app's.
            book.courseType = "sdcard"
            adapter.startImport(uri, book.bookId)
        }
    }

    /**
     * Unarchive and archive share move; only the endpoint action and the success text differ.
     */
    override fun onUnarchive(bookId: String, position: Int) = move(bookId, "unarchive", R.string.library_unarchived_done)

    override fun onRemoveItem(bookId: String, position: Int) = move(bookId, "archive", R.string.library_archived_done)

    private fun move(bookId: String, action: String, done: Int) {
        Thread {
            val ok = try {
                // Any status other than 200, or any exception, counts as failure.
                HttpClient.post("users/courses/$bookId/$action", HashMap()).statusCode == 200
            } catch (e: Exception) {
                false
            }
            activity?.runOnUiThread {
                // Once the view is gone, neither a toast nor a reload happens.
                if (view == null) return@runOnUiThread
                Toast.makeText(activity, getString(if (ok) done else R.string.somethingwentwrong), Toast.LENGTH_LONG).show()
                // Reloading on success moves the course out of the list it left.
                if (ok) load()
            }
        }.start()
    }

    override fun onDownloadCertificate(bookId: String, position: Int) {
        val app = ApplicationLevel.getInstance()
        // The user id and auth token travel as query parameters of the download URL.
        val url = AppConstants.BASE_URL.trimEnd('/') + "/courses/" + bookId + "/certificate?userId=" + app.getUserId() + "&authToken=" + app.getAuthToken()
        // Saved as certificate-<id>.pdf in the app's external Download folder, with a system
        // notification that remains after completion.
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(getString(R.string.download_certificate))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(requireActivity(), "Download", "certificate-$bookId.pdf")
        (requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        // The toast reports only that the download started; the notification reports completion.
        Toast.makeText(activity, getString(R.string.library_certificate_started), Toast.LENGTH_SHORT).show()
    }

    companion object {
        private const val ARCHIVED = "ARCHIVED"
        private const val QUERY = "SEARCH_QUERY"
        /**
         * Request code matched in onActivityResult to tell the folder pick apart from other
         * results.
         */
        private const val PICK_FOLDER = 41

        @JvmStatic
        fun newInstance(archived: Boolean, searchQuery: String) = MyCoursesFragment().apply {
            arguments = Bundle().apply {
                putBoolean(ARCHIVED, archived)
                putString(QUERY, searchQuery)
            }
        }
    }
}
