/*
 * Exercises the video and assessment screens with Robolectric against the test server: opening a
 * package's video or a YouTube link, the player's speed, quality and download sheets, reviews, and
 * assessment instructions with their countdown. Each next screen is built from the intent the
 * previous one started, which the activity shadow records instead of launching. Dialogs are found
 * by fragment tag after executePendingTransactions. The app's asynchronous answers are awaited
 * with waitFor, which idles the main looper between checks. Tests that need a user call logIn()
 * before building any screen.
 */
package watching

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.billing.AssessmentInstructionsDialog
import app.billing.StoreVideosFragment
import com.galridex.reader.activity.AssessmentPlayerActivity2
import com.galridex.reader.activity.ExoPlayerActivity
import com.galridex.reader.activity.SecondaryWebViewActivity
import com.galridex.reader.activity.StorePackageDetailActivity
import com.galridex.reader.entities.BookEntity
import com.google.android.material.tabs.TabLayout
import com.mathongo.courses.R
import network.HttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import store.StoreHost
import store.StoreTestBase

@RunWith(RobolectricTestRunner::class)
class WatchingTest : StoreTestBase() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The package screen on the tab given, once its grid shows its items. */
    private fun packageTab(tab: Int, grid: Int): Pair<StorePackageDetailActivity, RecyclerView> {
        // Opens package pkg-1 through the PACKAGE_ID extra.
        val pkg = Robolectric.buildActivity(StorePackageDetailActivity::class.java,
            Intent(app, StorePackageDetailActivity::class.java).putExtra(StorePackageDetailActivity.PACKAGE_ID, "pkg-1")).setup().get()
        pkg.findViewById<TabLayout>(R.id.tabs).getTabAt(tab)!!.select()
        // Runs any fragment transaction pending after the tab is selected, so the grid view that
        // tab shows can be found.
        pkg.supportFragmentManager.executePendingTransactions()
        val list = pkg.findViewById<RecyclerView>(grid)
        // An empty grid keeps the wait going; waitFor throws after about 500 tries.
        waitFor("the package's items") { list.childCount > 0 }
        return pkg to list
    }

    private fun player(): ExoPlayerActivity {
        val player = Robolectric.buildActivity(ExoPlayerActivity::class.java, Intent(app, ExoPlayerActivity::class.java)
            .setData(Uri.parse("https://videos.example/video-1.mp4?authToken=t")).putExtra("ITEM_ID", "video-1")
            .putExtra("ITEM_TITLE", "Newton's Laws Explained")).setup().get()
        // Waits until the player has filled its qualities list, which the speed, quality and
        // download tests rely on.
        waitFor("the item's qualities") { player.qualities.isNotEmpty() }
        return player
    }

    /** Taps the view with id in the dialog shown under tag and lets the app answer. */
    private fun ExoPlayerActivity.tapIn(tag: String, id: Int) {
        // Runs pending transactions first so a dialog shown by the previous tap is attached. The
        // cast below throws if nothing is shown under the tag.
        supportFragmentManager.executePendingTransactions()
        (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView().findViewById<View>(id).performClick()
        // The condition passes on its first check, so this idles the main looper exactly once and
        // returns.
        waitFor { true }
    }

    private fun ExoPlayerActivity.setting() = findViewById<TextView>(R.id.player_setting).text.toString()

    @Test
    fun aPackagesVideoOpensThePlayerWithTheItemsTabs() {
        logIn()
        // Tab index 3 holds the package's videos grid.
        val (pkg, grid) = packageTab(3, R.id.videos_gridview)
        grid.getChildAt(0).performClick()
        val open = shadowOf(pkg).nextStartedActivity
        assertEquals(ExoPlayerActivity::class.java.name, open.component!!.className)
        // Only the prefix is checked, because the token's value comes from the session that
        // logIn() made. The URL is also the assertion's failure message.
        assertTrue(open.data.toString(), open.data.toString().startsWith("https://videos.example/video-1.mp4?authToken="))

        // Builds the player from the recorded intent, so it gets the same data URI and extras.
        val player = Robolectric.buildActivity(ExoPlayerActivity::class.java, open).setup().get()
        // The tabs come once the server's answer about the item is in.
        waitFor("the tabs") { player.findViewById<TabLayout>(R.id.tab_layout)?.tabCount == 2 }
        val tabs = player.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals("Newton's Laws Explained", player.findViewById<TextView>(R.id.title_text).text.toString())
        assertEquals("Discussion", tabs.getTabAt(0)!!.text)
        val discussion = player.findViewById<View>(R.id.discussion_list) as android.view.ViewGroup
        waitFor("the discussion") { discussion.childCount == 2 }
        assertEquals("Ravi: Is the second law F = ma only for constant mass?", (discussion.getChildAt(0) as TextView).text.toString())
        // Selecting the second tab must show the item's description, which is filled in
        // asynchronously.
        tabs.getTabAt(1)!!.select()
        val description = player.findViewById<TextView>(R.id.description_text)
        waitFor("the description") { description.text.isNotEmpty() }
        assertEquals("The three laws of motion, each with a worked example.", description.text.toString())

        // The chat icon starts LiveChatActivity for the same item id.
        player.findViewById<View>(R.id.exo_chat_icon).performClick()
        val chat = shadowOf(player).nextStartedActivity
        assertEquals(com.galridex.reader.activity.LiveChatActivity::class.java.name, chat.component!!.className)
        assertEquals("video-1", chat.getStringExtra("ITEM_ID"))
    }

    @Test
    fun aYoutubeVideoOpensInTheWebView() {
        val host = Robolectric.buildActivity(StoreHost::class.java).setup().get()
        // The item is built in the test rather than fetched, so neither a login nor server data is
        // needed. Its videoUrl is the address the web page must load unchanged.
        val video = BookEntity().apply { bookId = "yt-1"; title = "Forces"; bookType = "videos"; videoUrl = "https://www.youtube.com/watch?v=abc" }
        val grid = StoreVideosFragment().apply { arguments = android.os.Bundle().apply { putSerializable("ITEM_LIST", arrayListOf(video)) } }
        // commitNow attaches the grid fragment synchronously, before its list is looked up.
        host.supportFragmentManager.beginTransaction().replace(R.id.frame_container, grid).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.videos_gridview)
        waitFor("the grid") { list.childCount == 1 }
        list.getChildAt(0).performClick()
        val open = shadowOf(host).nextStartedActivity
        val page = Robolectric.buildActivity(SecondaryWebViewActivity::class.java, open).setup().get()
        assertEquals("Forces", page.title)
        // Takes the first child of the content view as the WebView, so the page must set the
        // WebView as its whole content.
        val web = page.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://www.youtube.com/watch?v=abc", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun theSpeedAndQualitySheetsChangeThePlayersSetting() {
        val player = player()
        // Before any change, the label shows speed 1.0x with Auto quality.
        assertEquals("Speed 1.0x · Auto", player.setting())
        player.findViewById<View>(R.id.btn_player_options).performClick()
        // In the options sheet, always_visible_option leads to the speed sheet tapped next. There,
        // speed3 gives 1.5x while quality stays Auto.
        player.tapIn("options", R.id.always_visible_option)
        player.tapIn("speed", R.id.speed3)
        assertEquals("Speed 1.5x · Auto", player.setting())

        player.findViewById<View>(R.id.btn_player_options).performClick()
        // first_option opens the quality sheet, whose root view is the RecyclerView of quality
        // rows.
        player.tapIn("options", R.id.first_option)
        player.supportFragmentManager.executePendingTransactions()
        val rows = player.supportFragmentManager.findFragmentByTag("quality")!!.requireView() as RecyclerView
        waitFor("the qualities") { rows.childCount == 3 }
        // The third row is 360p. The label switches to it while speed stays 1.5x, and the video
        // view moves to the 360 file with the same authToken as the opening URI.
        rows.getChildAt(2).performClick()
        assertEquals("Speed 1.5x · 360p", player.setting())
        assertEquals("https://videos.example/video-1-360.mp4?authToken=t",
            shadowOf(player.findViewById<VideoView>(R.id.player_view)).videoURIString)
    }

    @Test
    fun aVideoDownloadsAtTheChosenQuality() {
        val player = player()
        player.findViewById<View>(R.id.btn_player_options).performClick()
        // second_option opens the download sheet. Choosing medium and downloading must give one
        // DownloadManager request and a toast naming the title.
        player.tapIn("options", R.id.second_option)
        player.tapIn("download", R.id.radio_medium)
        player.tapIn("download", R.id.download_video)
        assertEquals("Downloading Newton's Laws Explained (medium)", ShadowToast.getTextOfLatestToast())
        val downloads = shadowOf(player.getSystemService(android.app.DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
    }

    @Test
    fun aClearedAskBoxDownloadsTheRememberedQualityNextTimeWithoutTheSheet() {
        val player = player()
        player.findViewById<View>(R.id.btn_player_options).performClick()
        player.tapIn("options", R.id.second_option)
        // Tapping the checkbox clears the ask-each-time box, so the high quality chosen next is
        // remembered.
        player.tapIn("download", R.id.download_setting_checkbox)
        player.tapIn("download", R.id.radio_high)
        player.tapIn("download", R.id.download_video)
        player.findViewById<View>(R.id.btn_player_options).performClick()
        // The next download from the options sheet opens no download sheet. It adds a second
        // request, at index 1, for the 720 file, whose URL carries no authToken.
        player.tapIn("options", R.id.second_option)
        player.supportFragmentManager.executePendingTransactions()
        assertNull(player.supportFragmentManager.findFragmentByTag("download"))
        val downloads = shadowOf(player.getSystemService(android.app.DownloadManager::class.java))
        assertEquals(2, downloads.requestCount)
        assertEquals("https://videos.example/video-1-720.mp4", shadowOf(downloads.getRequest(1)).uri.toString())
    }

    @Test
    fun tooLittleFreeSpaceRefusesADownload() {
        ShadowStatFs.registerStats(app.filesDir, 100_000, 20_000, 20_000) // 80 MB free: under 2.2 x 100 MB
        // Free space is set before the player opens. The medium download must then be refused with
        // watching_no_space, and no request may be made.
        val player = player()
        player.findViewById<View>(R.id.btn_player_options).performClick()
        player.tapIn("options", R.id.second_option)
        player.tapIn("download", R.id.radio_medium)
        player.tapIn("download", R.id.download_video)
        assertEquals(player.getString(R.string.watching_no_space), ShadowToast.getTextOfLatestToast())
        assertEquals(0, shadowOf(player.getSystemService(android.app.DownloadManager::class.java)).requestCount)
    }

    @Test
    fun aReviewWithStarsPostsToTheServer() {
        logIn()
        val player = player()
        val sheet = player.openReview().requireView()
        val stars = sheet.findViewById<View>(R.id.add_user_rating_bar)
        // The touch below is placed by the bar's width, so the test waits until the sheet has been
        // laid out.
        waitFor("the sheet's layout") { stars.width > 0 }
        val now = SystemClock.uptimeMillis()
        // A press and release at 70% of the bar's width. The review read back at the end must
        // carry a rating of 4 for this touch.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.width * 0.7f, 5f, 0))
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stars.width * 0.7f, 5f, 0))
        sheet.findViewById<TextView>(R.id.add_review_edit_text).text = "Clear and short"
        // Advances the main looper clock by 300 ms, so work posted with a delay up to then runs
        // before the post button's enabled state is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        val post = sheet.findViewById<View>(R.id.post_review_button)
        assertTrue(post.isEnabled)
        post.performClick()
        waitFor("the review") { ShadowToast.getTextOfLatestToast() == "Thanks for your review" }
        // Reads the item's reviews back from the server; the new review must come first in data.
        val reviews = org.json.JSONObject(HttpClient.get("items/video-1/reviews", HashMap()).body).getJSONArray("data")
        assertEquals(4, reviews.getJSONObject(0).getInt("rating"))
        assertEquals("Clear and short", reviews.getJSONObject(0).getString("review"))
    }

    @Test
    fun aReviewSheetClosedRightAfterARatingCloses() {
        logIn()
        val player = player()
        val sheet = player.openReview()
        // The sheet is dismissed straight after the rating tap. The idle below then runs the
        // delayed work, and the test fails if that throws or the review fragment is still
        // registered.
        sheet.requireView().findViewById<View>(R.id.add_user_rating_bar).performClick()
        sheet.dismiss()
        player.supportFragmentManager.executePendingTransactions()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)) // the rating's check comes after the sheet is gone
        assertNull(player.supportFragmentManager.findFragmentByTag("review"))
    }

    /** Taps Write a review on the player and returns its review sheet. */
    private fun ExoPlayerActivity.openReview(): DialogFragment {
        findViewById<View>(R.id.btn_write_review).performClick()
        supportFragmentManager.executePendingTransactions()
        return supportFragmentManager.findFragmentByTag("review") as DialogFragment
    }

    /** Opens the package's assessment at row from its tab, and its instructions. */
    private fun assessment(row: Int): Pair<AssessmentPlayerActivity2, AssessmentInstructionsDialog> {
        // Tab 0 shows the package's assessments in bs_books_gridview. Both rows are awaited so
        // that rows 0 and 1 can be opened.
        val (pkg, grid) = packageTab(0, R.id.bs_books_gridview)
        waitFor("both assessments") { grid.childCount == 2 }
        grid.getChildAt(row).performClick()
        // Builds the assessment player from the intent that the grid's click started.
        val test = Robolectric.buildActivity(AssessmentPlayerActivity2::class.java, shadowOf(pkg).nextStartedActivity).setup().get()
        waitFor("the instructions") { test.supportFragmentManager.findFragmentByTag("instructions") != null }
        // Runs pending transactions so the returned dialog has its view ready for requireView.
        test.supportFragmentManager.executePendingTransactions()
        return test to test.supportFragmentManager.findFragmentByTag("instructions") as AssessmentInstructionsDialog
    }

    @Test
    fun anAssessmentsInstructionsStartItsCountdown() {
        val (test, dialog) = assessment(0)
        val web = dialog.requireView().findViewById<WebView>(R.id.assessment_instruction_web_view)
        // The instructions are loaded as HTML data with a base URL, and must mention the test's 30
        // questions in 30 minutes.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("30 questions in 30 minutes."))
        dialog.requireView().findViewById<View>(R.id.assessment_instruction_diaog_button).performClick()
        // Two seconds of main looper time pass after Start. The status shows 30:00 minus 2 s, that
        // is 29:58.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals("Started · 29:58 left", test.findViewById<TextView>(R.id.assessment_status).text.toString())
    }

    @Test
    fun anAssessmentWithNoTimeLimitStartsUntimedWithTheDefaultRules() {
        val (test, dialog) = assessment(1)
        // The static countDownTimer is still null for the untimed assessment; this is checked
        // before Start is tapped.
        assertNull(AssessmentPlayerActivity2.countDownTimer)
        val web = dialog.requireView().findViewById<WebView>(R.id.assessment_instruction_web_view)
        // Without a time limit of its own, the assessment shows the default instruction text.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("Click the Start button once you are ready!"))
        dialog.requireView().findViewById<View>(R.id.assessment_instruction_diaog_button).performClick()
        waitFor { true }
        // Untimed, the status after Start shows no time left.
        assertEquals("Started", test.findViewById<TextView>(R.id.assessment_status).text.toString())
    }
}
