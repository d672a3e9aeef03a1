/*
 * Robolectric tests for the course list fragment and the archive activity. Each test hosts
 * MyCoursesFragment, waits for the courses from the local server, and then drives rows, the filter
 * sheet, row overflow menus and dialogs. The checks cover icons, chips, started activities,
 * DownloadManager requests, toasts, files on disk and the session's device records. Offline cases
 * clear the active network on the ConnectivityManager's shadow, and course folders are written
 * under filesDir so import and delete have real files to work on.
 */
package library

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.billing.MyCoursesFragment
import com.galridex.reader.activity.ArchiveCoursesActivity
import com.google.android.material.chip.Chip
import com.mathongo.courses.R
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

@RunWith(RobolectricTestRunner::class)
class MyCoursesTest : LibraryTestSupport() {

    /**
     * Waits until the adapter has items and, when a title is given, until a laid-out row starts
     * with it; then lays the list out once more so row can find the children.
     */
    private fun myCourses(activity: Activity, title: String? = null): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the courses") { list.adapter!!.itemCount > 0 && (title == null || rows(list).any { it.startsWith(title) }) }
        rows(list)
        return list
    }

    /**
     * Does not lay the list out itself, so callers run myCourses or rows first; no matching row
     * throws NoSuchElementException.
     */
    private fun row(list: RecyclerView, title: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it)[0] == title }

    @Test
    fun anExpiredCourseShowsTheExpiredIconAndNoLiveChip() {
        val list = myCourses(host(MyCoursesFragment.newInstance(false, "")))
        val live = row(list, "Physics for Beginners")
        val expired = row(list, "Organic Chemistry")
        // A live course shows the chip and the clock icon; createdFromResId names the drawable
        // resource the ImageView was given.
        assertEquals(View.VISIBLE, live.findViewById<Chip>(R.id.generic_chip).visibility)
        assertEquals(R.drawable.ic_clock_outline, shadowOf(live.findViewById<ImageView>(R.id.validity_icon).drawable).createdFromResId)
        assertEquals(View.GONE, expired.findViewById<Chip>(R.id.generic_chip).visibility)
        assertEquals(R.drawable.ic_expired, shadowOf(expired.findViewById<ImageView>(R.id.validity_icon).drawable).createdFromResId)
    }

    @Test
    fun filtersNarrowTheList() {
        val activity = host(MyCoursesFragment.newInstance(false, ""))
        val list = myCourses(activity)
        activity.findViewById<View>(R.id.btn_filter).performClick()
        // The filter sheet is a dialog, so the test waits until its visible texts include the
        // subject.
        waitUntil("the filter sheet") { dialogText().contains("Chemistry") }
        (find(dialog().window!!.decorView) { it is Button && it.text == "Chemistry" } as Button).performClick()
        // Only apply changes the list; the click above only marks the choice.
        dialog().findViewById<View>(R.id.btn_apply).performClick()
        // Of the courses loaded, only one matches the Chemistry filter.
        waitUntil("the filtered list") { list.adapter!!.itemCount == 1 }
        assertEquals("Organic Chemistry", texts(list.getChildAt(0).also { rows(list) })[0])
    }

    @Test
    fun cancelLeavesTheFiltersAsTheyWere() {
        val activity = host(MyCoursesFragment.newInstance(false, ""))
        myCourses(activity)
        // Each call reopens the sheet and waits for it to show, so the second call reads the state
        // after the cancel, not the one just clicked.
        val chemistry = {
            activity.findViewById<View>(R.id.btn_filter).performClick()
            waitUntil("the filter sheet") { dialog().isShowing && dialogText().contains("Chemistry") }
            find(dialog().window!!.decorView) { it is CheckBox && it.text == "Chemistry" } as CheckBox
        }
        chemistry().performClick()
        tap(dialog().findViewById(R.id.btn_cancel))
        // Cancel must throw away the choice made since the sheet opened.
        assertFalse(chemistry().isChecked)
    }

    @Test
    fun openingACourseShowsItsPageOrTheActivationAlert() {
        val activity = host(MyCoursesFragment.newInstance(false, ""))
        val list = myCourses(activity)
        row(list, "Physics for Beginners").performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals("com.galridex.reader.activity.CourseDetailActivity", page.component!!.className)
        // COURSE_WEB_URL carries the course id, c1 here.
        assertEquals("c1", page.getStringExtra("COURSE_WEB_URL"))
        row(list, "Algebra Basics (not activated)").performClick()
        // A course that is not activated opens the activation alert instead of a page.
        assertTrue(dialogText(), dialogText().contains(activity.getString(R.string.show_course_activation_alert_message)))
    }

    @Test
    fun aCourseArchivedFromMyCoursesComesBackWhenUnhidden() {
        val mine = myCourses(host(MyCoursesFragment.newInstance(false, "")))
        // The row's archive icon opens the overflow popup, and tapMenu picks the item by its
        // title.
        tapMenu(row(mine, "Physics for Beginners").findViewById(R.id.archive_course_icon), "Add to archive")
        // The list drops from four courses to three.
        waitUntil("the course to leave my courses") { mine.adapter!!.itemCount == 3 }
        val archive = Robolectric.buildActivity(ArchiveCoursesActivity::class.java).setup().get()
        // Waits for the moved course by title, since the archive loads separately.
        val archived = myCourses(archive, "Physics for Beginners")
        // Sorted because the test checks which courses are archived, not their order; one course
        // was archived before the test.
        assertEquals(listOf("Calculus Refresher", "Physics for Beginners"), rows(archived).map { it.split(" | ")[0] }.sorted())
        tapMenu(row(archived, "Physics for Beginners").findViewById(R.id.archive_course_icon), "Unhide")
        waitUntil("the course to leave the archive") { archived.adapter!!.itemCount == 1 }
        // A freshly hosted list shows all four courses again.
        assertEquals(4, myCourses(host(MyCoursesFragment.newInstance(false, ""))).adapter!!.itemCount)
    }

    @Test
    fun aCertificateDownloadsThroughTheDownloadManager() {
        val list = myCourses(host(MyCoursesFragment.newInstance(false, "")))
        tapMenu(row(list, "Physics for Beginners").findViewById(R.id.archive_course_icon), "Download certificate")
        // lastDownload reads the URI of the newest request handed to the DownloadManager.
        val url = lastDownload()
        assertTrue(url, url.startsWith(server.url() + "courses/c1/certificate?"))
        // Fetches the same URL, minus the server prefix, through the app's HttpClient to check
        // that it serves the certificate text.
        assertTrue(HttpClient.get(url.removePrefix(server.url()), null).body.startsWith("Certificate of completion: Asha Rao"))
    }

    @Test
    fun aCourseIsImportedFromStorageWhenOfflineAndThenDeletedFromTheDevice() {
        // A folder holding a course file, which the folder picker's result will point at.
        val folder = File(app.filesDir, "sdcard").apply { mkdirs() }
        File(folder, "c1.course").writeText("lessons")
        val activity = host(MyCoursesFragment.newInstance(false, ""))
        val list = myCourses(activity)
        val network = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = network.activeNetworkInfo
        // Clears the active network so that opening the course offers an import from storage.
        shadowOf(network).setActiveNetworkInfo(null)
        row(list, "Physics for Beginners").performClick()
        // android.R.id.button1 is the dialog's positive button, which leads to the folder picker.
        tap(dialog().findViewById<Button>(android.R.id.button1))
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.action)
        // Online again before the picked folder comes back, so the import runs with a network.
        shadowOf(network).setActiveNetworkInfo(online)
        // Answers the picker request with the folder's file URI, as the system picker would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(folder)))
        waitUntil("the import") { dialogText().contains("Import successful") }
        // After the import the device still has room under the course's device limit.
        assertTrue(session.canDownloadMore("c1", "this-phone"))
        dialog().dismiss()
        // Lays the list out again before searching, because the dialogs may have changed its rows.
        tapMenu(row(list.also { rows(it) }, "Physics for Beginners").findViewById(R.id.archive_course_icon), "Delete from device")
        tap(dialog().findViewById<Button>(android.R.id.button3))
        waitUntil("the removal") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.course_removed_from_device) }
        assertEquals(0, session.getDownloadCount("c1"))
    }

    @Test
    fun aCourseInTheAppsFolderIsDeletedWithItsFiles() {
        // Tells the server that this device downloaded c1, matching the session record added next.
        HttpClient.post("/offline/courses/c1/downloaded", hashMapOf("deviceId" to "this-phone", "model" to "Phone"))
        session.addDownloadedCourse("c1")
        val base = File(app.filesDir, "courses")
        // The test puts the course base path in the "session" preferences, so the deletion is
        // expected to look for the course folder under base.
        app.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("basePath", base.path).apply()
        // The course folder sits under the base path, by user and then by course id.
        val folder = File(base, "u1/c1").apply { mkdirs() }
        File(folder, "lesson-1.html").writeText("Lesson 1")
        val activity = host(MyCoursesFragment.newInstance(false, ""))
        val list = myCourses(activity)
        tapMenu(row(list, "Physics for Beginners").findViewById(R.id.archive_course_icon), "Delete from device")
        tap(dialog().findViewById<Button>(android.R.id.button3))
        waitUntil("the removal") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.course_removed_from_device) }
        // Deleting from the device must remove the folder with its lesson file.
        assertFalse(folder.exists())
    }

    @Test
    fun offlineACoursePastItsDeviceLimitCannotBeImported() {
        val list = myCourses(host(MyCoursesFragment.newInstance(false, "")))
        // Offline, so a tap on the course tries the import from storage, which hits the device
        // limit first.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        tap(row(list, "Organic Chemistry"))
        assertTrue(dialogText(), dialogText().startsWith("Download error | You can download this course on 2 device(s) only."))
    }
}
