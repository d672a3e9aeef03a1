package library

import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.app.Dialog
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.adapter.MyBookListAdapter
import app.billing.LibraryFragment
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.home.activities.BaseActivity
import ei.AppConstants
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import platform.PlatformServer
import util.SessionUtility
import testing.TestSessions

/** A plain activity that hosts one library fragment, as the home screen would. */
class HostActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = HOST })
    }

    companion object {
        const val HOST = 0x7f0f0001
    }
}

/** Starts the server stand-in, logs Asha in on this phone, and waits on the app's background work. */
abstract class LibraryTestSupport {
    lateinit var server: PlatformServer
    val app get() = RuntimeEnvironment.getApplication()
    val session get() = SessionUtility.getInstance(app)

    @Before
    fun logIn() {
        LibraryFragment.downloadingFlag = false
        MyBookListAdapter.isPageLoaded = false
        server = PlatformServer.start(0)
        AppConstants.BASE_URL = server.url()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "this-phone")
        TestSessions.logIn("asha@example.com", "secret123")
    }

    @After
    fun stopServer() = server.stop()

    fun host(fragment: Fragment): HostActivity {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(HostActivity.HOST, fragment).commitNow()
        return activity
    }

    /** A pager's page (shown), once it has its view. */
    fun <T : Fragment> page(pager: androidx.viewpager.widget.ViewPager, position: Int): T {
        pager.currentItem = position
        val pages = androidx.fragment.app.FragmentManager.findFragment<Fragment>(pager).childFragmentManager
        var page: Fragment? = null
        waitUntil("page $position") { page = pages.findFragmentByTag("android:switcher:${pager.id}:$position"); page?.view != null }
        @Suppress("UNCHECKED_CAST") return page as T
    }

    fun waitUntil(what: String, condition: () -> Boolean) {
        repeat(800) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** The texts of a list's rows (all TextViews of each row), as the user sees them. */
    fun rows(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" | ") }
    }

    fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.visibility == View.VISIBLE && v.text.isNotEmpty()) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> if (v.visibility == View.VISIBLE) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()
        else -> emptyList()
    }

    /** Opens a row's overflow menu (a popup) and taps the item with that title. */
    fun tapMenu(anchor: View, title: String) {
        anchor.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = shadowOf(app).latestPopupWindow.contentView.let { find(it) { v -> v is ListView } } as ListView
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun find(v: View, test: (View) -> Boolean): View? = if (test(v)) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), test) } }

    /** Taps a view and lets the main thread run what the tap posted (dialog buttons post their clicks). */
    fun tap(v: View) {
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The dialog on top and its message. */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun dialogText(): String = texts(dialog().window!!.decorView).joinToString(" | ")

    /** The id and address of the download last handed to the DownloadManager. */
    fun lastDownload(): String {
        val manager = app.getSystemService(android.content.Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
        manager.query(android.app.DownloadManager.Query()).use { c ->
            var uri = ""
            while (c.moveToNext()) uri = c.getString(c.getColumnIndex(android.app.DownloadManager.COLUMN_URI))
            return uri
        }
    }
}
