/*
 * Robolectric tests for the eBook lists of the library screen. Each test hosts MyBooksFragment,
 * either alone or as a page of the LibraryFragment pager, and waits for its rows to arrive from
 * the local PlatformServer. It then taps row buttons and checks button labels, dialogs, toasts,
 * the stored book JSON and the session's download records. Downloads finish only when a test calls
 * completeDownload, which plays the system's part for the newest DownloadManager request. The
 * fields activity and list are set by allEBooks or by the test itself, and row and button read
 * them, so one of those must run first.
 */
package library

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.billing.MyBooksFragment
import app.dialogs.LibraryFragment
import com.galridex.reader.activity.LibrarySearchActivity
import com.galridex.reader.activity.BookReaderActivity
import com.mathongo.courses.R
import jh.BookDatabase
import network.HttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MyBooksTest : LibraryTestSupport() {

    /**
     * The activity hosting the fragment under test; tests read the activities it starts through
     * its shadow, and hosting a new fragment replaces it.
     */
    private lateinit var activity: Activity
    /**
     * The RecyclerView that row and button search; the pager tests point it at page 2's list.
     */
    private lateinit var list: RecyclerView

    /**
     * Hosts a fresh "All eBooks" fragment and blocks until its adapter holds at least one item, so
     * the first page of books has been loaded before a test touches a row.
     */
    private fun allEBooks() {
        activity = host(MyBooksFragment.newInstance("All eBooks", ""))
        // Found through the activity, which works because host commits the fragment with commitNow
        // before returning.
        list = activity.findViewById(R.id.recycler_view)
        waitUntil("my eBooks") { list.adapter!!.itemCount > 0 }
    }

    /**
     * Lays the list out first (rows measures it at 1080 by 20000 px) so the rows exist as
     * children, then returns the first child whose first visible text is the title; no match
     * throws NoSuchElementException.
     */
    private fun row(title: String): View {
        rows(list)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it)[0] == title }
    }

    /**
     * The row's download button, whose label is the state these tests follow: "Download" before a
     * download and "Remove" once the book is on the device.
     */
    private fun button(title: String) = row(title).findViewById<Button>(R.id.library_button_download)

    /**
     * Robolectric's DownloadManager, which records every request the app enqueues so the tests can
     * complete them.
     */
    private val downloads get() = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /** Plays the system's part: fetches the queued file from the stand-in (or fails) and says the download is done. */
    private fun completeDownload(ok: Boolean) {
        // Keeps the id from the last cursor row, which is the newest request; the id stays -1 if
        // nothing was queued.
        val id = downloads.query(DownloadManager.Query()).use { c -> var id = -1L; while (c.moveToNext()) id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)); id }
        val request = shadowOf(shadowOf(downloads).getRequest(id))
        // On success, fetches the request's URI over HTTP from the local server and writes the
        // bytes to its destination, creating the parent folders first; on failure, no file is
        // written.
        if (ok) File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(URL(request.uri.toString()).readBytes())
        // Set before the broadcast, so anything that queries this id on ACTION_DOWNLOAD_COMPLETE
        // reads the final status.
        request.status = if (ok) DownloadManager.STATUS_SUCCESSFUL else DownloadManager.STATUS_FAILED
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
    }

    @Test
    fun myEBooksComeInPagesOfTwelve() {
        allEBooks()
        // Compares only the first text of each row (the title), split off the " | "-joined row
        // text.
        assertEquals(listOf("Mechanics Notes", "Chemistry Handbook", "Formula Sheet"), rows(list).take(3).map { it.split(" | ")[0] })
        // 13 rows can only appear once a second page has been appended after the first twelve.
        waitUntil("the second page") { rows(list).size == 13 }
    }

    @Test
    fun anEBookDownloadsAndOpensOffline() {
        // Seeds the store with another book, b10, so the downloaded book's entry must be added
        // beside an existing one.
        BookDatabase.saveBooksJson("u1", app, "{\"data\":[{\"galridex:resource\":{\"id\":\"b10\",\"galridex:title\":\"Practice Set 7\"}}]}")
        allEBooks()
        tap(button("Mechanics Notes"))
        completeDownload(true)
        waitUntil("the download") { button("Mechanics Notes").text == "Remove" }
        assertTrue(BookDatabase.getBooksJson("u1", app).contains("Mechanics Notes"))
        // "this-phone" is the ANDROID_ID that logIn writes into Settings.Secure, so this checks
        // the download was recorded against this device.
        assertTrue(session.isBookDownloadedOnDevice("b1", "this-phone"))
        tap(row("Mechanics Notes").findViewById(R.id.library_button_read))
        val read = shadowOf(activity).nextStartedActivity
        // The default passed is false, so a missing extra fails the check as well.
        assertTrue(read.getBooleanExtra(BookReaderActivity.OFFLINE, false))
        val reader = Robolectric.buildActivity(BookReaderActivity::class.java, read).setup().get()
        // The reader is built from the very intent the Read button started, and its text comes
        // from the downloaded file.
        assertEquals("Chapter 1. Motion is a change of position over time.", reader.findViewById<TextView>(R.id.txt_content).text.toString())
    }

    @Test
    fun aBookPastItsDeviceLimitIsRefused() {
        allEBooks()
        tap(button("Chemistry Handbook"))
        // The first argument is the failure message, so a mismatch prints the dialog's actual
        // visible text, joined with " | ".
        assertTrue(dialogText(), dialogText().startsWith("Download failed |  You have exceeded device limit for this book. You can download this book on 2 device only."))
        // A refused download must leave the button ready for another try.
        assertEquals("Download", button("Chemistry Handbook").text)
    }

    @Test
    fun aFailedDownloadLeavesTheBookToDownloadAgain() {
        allEBooks()
        tap(button("Mechanics Notes"))
        completeDownload(false)
        waitUntil("the failure") { button("Mechanics Notes").text == "Download" }
        assertFalse(BookDatabase.getBooksJson("u1", app).contains("Mechanics Notes"))
        // No device count is left behind for b1 by a download that failed.
        assertEquals(0, session.getBookDownloadCount("b1"))
    }

    @Test
    fun aBookTheDeviceCannotStoreIsRemovedAgain() {
        // The empty JSON object is the store a saved book cannot be added to, which makes saving
        // the finished download fail.
        BookDatabase.saveBooksJson("u1", app, "{}") // a book store that takes no entry
        allEBooks()
        tap(button("Mechanics Notes"))
        completeDownload(true)
        waitUntil("the removal") { ShadowToast.getTextOfLatestToast() == "Book removed from the device." }
        // showedToast searches every toast shown so far, so the error toast still counts after the
        // removal toast has replaced it as the latest.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.somethingwentwrong)))
        assertEquals("Download", button("Mechanics Notes").text)
        assertEquals(0, session.getBookDownloadCount("b1"))
    }

    @Test
    fun aDownloadThatFailsAfterThePageWasOpenedAgainLetsTheBookDownloadAgain() {
        allEBooks()
        tap(button("Mechanics Notes"))
        (activity as HostActivity).supportFragmentManager.run { beginTransaction().remove(findFragmentById(HostActivity.HOST)!!).commitNow() }
        // Hosts a second fragment after the first was removed, and reassigns activity and list;
        // the download started from the removed fragment is still pending.
        allEBooks() // a new page while the download runs
        completeDownload(false)
        // The pending download is tracked in the session, so its failure has to clear the
        // session's record even though the fragment that started it is gone.
        waitUntil("the failure") { session.getDownloadingBook().isEmpty() }
        tap(button("Mechanics Notes"))
        // A new tap starting a download proves no stale pending record blocks the book.
        assertEquals("Starting download...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aDownloadedBookIsRemovedFromTheDevice() {
        allEBooks()
        tap(button("Mechanics Notes"))
        completeDownload(true)
        waitUntil("the download") { button("Mechanics Notes").text == "Remove" }
        // The book's files sit under the download path in a folder per user and book id.
        val folder = File(session.getDownloadPath(""), "u1/b1")
        assertTrue(folder.isDirectory)
        tap(button("Mechanics Notes"))
        // android.R.id.button3 is the AlertDialog's neutral button, which confirms the removal
        // here.
        tap(dialog().findViewById<Button>(android.R.id.button3))
        waitUntil("the removal") { ShadowToast.getTextOfLatestToast() == "Book removed from the device." }
        assertEquals("Download", button("Mechanics Notes").text)
        assertEquals(0, session.getBookDownloadCount("b1"))
        assertFalse(folder.exists())
    }

    @Test
    fun aDownloadFinishedWhileTheAppWasClosedIsTakenUpOnTheNextStart() {
        // Builds the request the app would make for book b4, with the session's auth token in the
        // query, as if queued before this start.
        val request = DownloadManager.Request(android.net.Uri.parse(server.url() + "offline/book/b4/download?authToken=" + session.authToken))
            .setDestinationInExternalFilesDir(app, "Download/u1", "b4.spk")
        val id = downloads.enqueue(request)
        // Records b4 as the book being downloaded, with this download id, the way the session
        // stores a download in progress.
        session.setDownloadingBook("{\"book_id_exist\":\"b4\",\"download_id\":\"$id\",\"book_json\":\"\"}")
        val shadow = shadowOf(shadowOf(downloads).getRequest(id))
        File(shadow.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(URL(shadow.uri.toString()).readBytes())
        // Finished with no ACTION_DOWNLOAD_COMPLETE broadcast, so only the fragment's own check
        // when it starts can take the file up.
        shadow.status = DownloadManager.STATUS_SUCCESSFUL
        allEBooks()
        // The test expects the row titled "Practice Set 1" to show "Remove" once that check has
        // run.
        waitUntil("the finished download") { button("Practice Set 1").text == "Remove" }
        assertTrue(BookDatabase.getBooksJson("u1", app).contains("Practice Set 1"))
    }

    @Test
    fun aBookNotOnTheDeviceIsReadOnline() {
        allEBooks()
        tap(row("Practice Set 1").findViewById(R.id.library_button_read))
        val read = shadowOf(activity).nextStartedActivity
        // The default passed is true, so a missing extra fails the check, just as an offline
        // launch would.
        assertFalse(read.getBooleanExtra(BookReaderActivity.OFFLINE, true))
        val reader = Robolectric.buildActivity(BookReaderActivity::class.java, read).setup().get()
        // Waits because an online book's text arrives from the server after the reader starts.
        waitUntil("the book's text") { reader.findViewById<TextView>(R.id.txt_content).text.toString() == "Practice set 1." }
    }

    @Test
    fun aTapOnABookOpensItsDetails() {
        allEBooks()
        tap(row("Formula Sheet"))
        val details = shadowOf(activity).nextStartedActivity
        assertEquals("com.galridex.reader.activity.CourseDetailActivity", details.component!!.className)
        assertEquals("books", details.getStringExtra("ITEM_TYPE"))
        // The details screen is the course details activity, told it is showing books, with the
        // book id b3 in COURSE_WEB_URL.
        assertEquals("b3", details.getStringExtra("COURSE_WEB_URL"))
    }

    private fun bookList(page: MyBooksFragment): RecyclerView = page.requireView().findViewById(R.id.recycler_view)

    @Test
    fun theDownloadedPageListsABookOnceDownloadedAndDropsItOnceRemoved() {
        activity = host(LibraryFragment.create())
        val pager = activity.findViewById<ViewPager>(R.id.organizationLibraryViewPager)
        // Page 3 of the library pager is the downloaded-books page; page keeps returning the same
        // fragment object, so downloaded still refers to the shown page after later switches.
        val downloaded = page<MyBooksFragment>(pager, 3)
        // Before any download, the page's only visible text is its empty message.
        assertEquals(listOf("No eBooks here yet."), texts(downloaded.requireView()))
        // Page 2 is the list of all eBooks, where the download button lives.
        list = bookList(page(pager, 2))
        waitUntil("my eBooks") { list.adapter!!.itemCount > 0 }
        tap(button("Mechanics Notes"))
        completeDownload(true)
        waitUntil("the download") { button("Mechanics Notes").text == "Remove" }
        // Switching back to page 3 lets it reload before its rows are read.
        page<MyBooksFragment>(pager, 3)
        assertEquals(listOf("Mechanics Notes | A. Rao | Read | Remove"), rows(bookList(downloaded)))
        // The empty message must be hidden once the page has a row.
        assertEquals(View.GONE, downloaded.requireView().findViewById<View>(R.id.txt_error_message).visibility)
        page<MyBooksFragment>(pager, 2)
        tap(button("Mechanics Notes"))
        tap(dialog().findViewById<Button>(android.R.id.button3))
        waitUntil("the removal") { ShadowToast.getTextOfLatestToast() == "Book removed from the device." }
        page<MyBooksFragment>(pager, 3)
        // After the removal, revisiting page 3 shows only the empty message again.
        assertEquals(listOf("No eBooks here yet."), texts(downloaded.requireView()))
    }

    @Test
    fun theRecentPageListsTheBooksOpenedToRead() {
        activity = host(LibraryFragment.create())
        val pager = activity.findViewById<ViewPager>(R.id.organizationLibraryViewPager)
        // Page 4 is the recent page; it starts empty for this user.
        val recent = page<MyBooksFragment>(pager, 4)
        waitUntil("the empty page") { texts(recent.requireView()) == listOf("No eBooks here yet.") }
        list = bookList(page(pager, 2))
        waitUntil("my eBooks") { list.adapter!!.itemCount > 0 }
        tap(row("Practice Set 1").findViewById(R.id.library_button_read))
        // Building the reader from the started intent is what makes the book count as opened.
        val reader = Robolectric.buildActivity(BookReaderActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        waitUntil("the book's text") { reader.findViewById<TextView>(R.id.txt_content).text.isNotEmpty() }
        page<MyBooksFragment>(pager, 4)
        // The recent page should list exactly the one book opened to read.
        waitUntil("the read book") { rows(bookList(recent)).size == 1 }
        assertTrue(rows(bookList(recent))[0], rows(bookList(recent))[0].startsWith("Practice Set 1 |"))
    }

    @Test
    fun aSearchFindsOnlyMatchingBooksOnTheDownloadedPage() {
        // Stores b1 as a downloaded book so the downloaded page has a book that the query must
        // filter out.
        BookDatabase.saveBooksJson("u1", app, "{\"data\":[{\"galridex:resource\":{\"id\":\"b1\",\"galridex:title\":\"Mechanics Notes\"}}]}")
        val search = Robolectric.buildActivity(LibrarySearchActivity::class.java).setup().get()
        // A query that matches no title, so the downloaded page should show nothing but its empty
        // message.
        search.findViewById<EditText>(R.id.search_input).setText("zzz")
        tap(search.findViewById(R.id.btn_search))
        val downloaded = page<MyBooksFragment>(search.findViewById(R.id.organizationLibraryViewPager), 3)
        assertEquals(listOf("No eBooks here yet."), texts(downloaded.requireView()))
    }
}
