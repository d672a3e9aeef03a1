/*
 * Two screens. ExoPlayerActivity starts playing the intent's data at once and fetches the item's
 * details on a background thread. When they arrive it fills qualities and downloads, puts courseId
 * into its own intent and adds the tabs. The three option methods open the quality, download and
 * speed sheets, which report back through the listener interfaces. The chosen speed, quality and
 * download settings live in fields that showSetting reads to redraw the status line.
 * SecondaryWebViewActivity is a bare WebView with JavaScript turned on.
 */
package com.galridex.reader.activity

import android.app.DownloadManager
import android.content.Intent
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import app.billing.CourseTabsFragment
import app.billing.DownloadQualitySheet
import app.billing.ExoPlayerOptionsDialog
import app.billing.ReviewSheet
import app.billing.VideoQualityBottomSheet
import app.billing.VideoSpeedSheet
import com.galridex.reader.entities.FiltersEntity
import com.mathongo.courses.R
import network.HttpClient
import org.json.JSONObject

/**
 * The video player: the platform's VideoView plays the intent's data
 * (no media engine package is served here), with the item's title and tabs (CourseTabsFragment)
 * under it. The item's course, streaming qualities and download sizes come from the server
 * (videos/{ITEM_ID}). Options opens ExoPlayerOptionsDialog: quality, download, playback speed; the chat
 * button opens the item's live chat.
 */
class ExoPlayerActivity : AppCompatActivity(), VideoSpeedSheet.SpeedListener, VideoQualityBottomSheet.QualitySelectionListener,
    DownloadQualitySheet.DownloadQualityListener, ReviewSheet.ReviewListener {

    private lateinit var player: VideoView
    /**
     * Set only by the prepared listener, so applySpeed does nothing until the video is ready.
     */
    private var mediaPlayer: MediaPlayer? = null
    var speed = 1.0f
        private set
    /**
     * Filled once by loadItem, with the first entry checked. It is also handed to the quality
     * sheet as QUALITY_URLS.
     */
    val qualities = ArrayList<FiltersEntity>()
    /**
     * Null until loadItem stores the server's downloads object, or when the server sends none; the
     * options dialog is told whether it exists.
     */
    private var downloads: JSONObject? = null
    /**
     * Remembered from the last download request and reused when the sheet is skipped.
     */
    private var downloadQuality = "low"
    private var showSheetNextTime = true
    private var reviewSheet: ReviewSheet? = null
    /**
     * An empty string when the extra is missing, and it still goes into the server paths.
     */
    private val itemId get() = intent.getStringExtra("ITEM_ID") ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_player)
        player = findViewById(R.id.player_view)
        // Runs on every prepare, including after a quality switch, so the stored speed is applied
        // again to the new source.
        player.setOnPreparedListener { mediaPlayer = it; applySpeed() }
        player.setVideoURI(intent.data)
        player.start()
        findViewById<TextView>(R.id.btn_player_options).setOnClickListener {
            ExoPlayerOptionsDialog.newInstance(qualities.isNotEmpty(), downloads != null).show(supportFragmentManager, "options")
        }
        // The item's live chat (ChatFragment in LiveChatActivity).
        findViewById<TextView>(R.id.exo_chat_icon).setOnClickListener {
            startActivity(Intent(this, LiveChatActivity::class.java).putExtra("ITEM_ID", itemId)
                .putExtra("ITEM_TITLE", intent.getStringExtra("ITEM_TITLE")))
        }
        findViewById<TextView>(R.id.btn_write_review).setOnClickListener {
            reviewSheet = ReviewSheet().also { it.setListener(this); it.show(supportFragmentManager, "review") }
        }
        // The first call shows speed 1.0 with an empty quality, because qualities is still empty.
        showSetting()
        Thread { loadItem() }.start()
    }

    /** The item's details from the server, then the tabs; an item that names its course gets the course's tabs. */
    private fun loadItem() {
        // A null result leaves qualities and downloads empty, but the tabs are still added.
        val video = HttpClient.getJson("videos/$itemId", HashMap())
        runOnUiThread {
            // The fetch can finish after the screen is gone; the UI work is skipped then.
            if (isDestroyed) return@runOnUiThread
            video?.optJSONArray("qualities")?.let { list ->
                for (i in 0 until list.length()) {
                    // With two entries in the list, only index 0 starts out checked.
                    qualities.add(FiltersEntity(list.getJSONObject(i).getString("label"), list.getJSONObject(i).getString("url"), i == 0))
                }
            }
            downloads = video?.optJSONObject("downloads")
            // A COURSE_ID from the launching intent wins. The server's value is written only when
            // that extra is absent, and before the tabs fragment is created.
            if (video != null && video.has("courseId") && !intent.hasExtra("COURSE_ID")) intent.putExtra("COURSE_ID", video.getString("courseId"))
            // The tag "tabs" is how onConfigurationChanged finds this fragment again.
            supportFragmentManager.beginTransaction().replace(R.id.tabs_container, CourseTabsFragment.newInstance(), "tabs").commit()
            showSetting()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (supportFragmentManager.findFragmentByTag("tabs") as? CourseTabsFragment)?.updateViewVisibility()
    }

    private fun showSetting() {
        // The label of the checked quality, or an empty string when none is checked.
        val quality = qualities.firstOrNull { it.isChecked }?.label ?: ""
        findViewById<TextView>(R.id.player_setting).text = getString(R.string.watching_setting, speed.toString(), quality)
    }

    private fun applySpeed() {
        // Copies the player's current playback parameters with only the speed changed.
        mediaPlayer?.let { it.playbackParams = it.playbackParams.setSpeed(speed) }
    }

    fun onFirstOptionSelected() {
        VideoQualityBottomSheet().apply {
            arguments = bundleOf("QUALITY" to (qualities.firstOrNull { it.isChecked }?.label ?: ""), "QUALITY_URLS" to qualities)
            setListener(this@ExoPlayerActivity)
        }.show(supportFragmentManager, "quality")
    }

    /** The download sheet, or, when the last download said not to show it next time, a download at that quality. */
    fun onSecondOptionSelected() {
        // Returns early with the remembered quality. It passes false, so the sheet stays skipped
        // for later downloads too.
        if (!showSheetNextTime) return onDownloadRequested(itemId, intent.getStringExtra("ITEM_TITLE"),
            intent.getStringExtra("ITEM_TYPE"), downloadQuality, false)
        DownloadQualitySheet().apply {
            arguments = bundleOf("ITEM_ID" to itemId, "ITEM_TITLE" to intent.getStringExtra("ITEM_TITLE"),
                "ITEM_TYPE" to intent.getStringExtra("ITEM_TYPE"), "QUALITY" to downloadQuality, "QUERY_DATA" to downloads.toString())
            setListener(this@ExoPlayerActivity)
        }.show(supportFragmentManager, "download")
    }

    fun onAlwaysVisibleOptionSelected() {
        VideoSpeedSheet().apply { setCurrentSpeed(speed); setListener(this@ExoPlayerActivity) }.show(supportFragmentManager, "speed")
    }

    override fun onSpeedChanged(speed: Float) {
        this.speed = speed
        applySpeed()
        showSetting()
    }

    override fun onQualitySelected(quality: FiltersEntity) {
        // The starting URL's query string is carried onto the chosen quality's URL and replaces
        // any query it had: quality path P with a starting query a=1 plays P?a=1.
        player.setVideoURI(Uri.parse(quality.url).buildUpon().encodedQuery(intent.data?.encodedQuery).build())
        player.start()
        showSetting()
    }

    override fun onDismissed() {}

    override fun onDownloadRequested(itemId: String?, itemTitle: String?, itemType: String?, quality: String, showNextTime: Boolean) {
        downloadQuality = quality
        showSheetNextTime = showNextTime
        // When the chosen quality has no url, nothing is queued, but the quality and flag above
        // are already stored.
        val url = downloads?.optJSONObject(quality)?.optString("url") ?: return
        getSystemService(DownloadManager::class.java).enqueue(DownloadManager.Request(Uri.parse(url)).setTitle(itemTitle)
            .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_MOVIES, "$itemId-$quality.mp4"))
        Toast.makeText(this, getString(R.string.watching_downloading, itemTitle, quality), Toast.LENGTH_SHORT).show()
    }

    override fun onDownloadCancelled(itemId: String?) {}

    override fun onInsufficientSpace(itemId: String?) {
        Toast.makeText(this, R.string.watching_no_space, Toast.LENGTH_LONG).show()
    }

    /** Posts the review; the sheet closes once it is kept, or takes the post button back when refused. */
    override fun onReviewSubmitted(reviewText: String, rating: Int) {
        Thread {
            // A thrown exception becomes a null reply, which takes the failure branch with an
            // empty reason.
            val reply = try {
                HttpClient.post("items/$itemId/reviews", mapOf("rating" to rating.toString(), "review" to reviewText))
            } catch (e: Exception) {
                null
            }
            runOnUiThread {
                if (reply?.statusCode == 200) {
                    Toast.makeText(this, R.string.watching_review_posted, Toast.LENGTH_SHORT).show()
                    reviewSheet?.dismiss()
                } else {
                    // The reason is the body's "error" field; a missing or non-JSON body gives an
                    // empty reason.
                    val why = reply?.body?.let { runCatching { JSONObject(it).optString("error") }.getOrNull() } ?: ""
                    Toast.makeText(this, getString(R.string.watching_review_failed, why), Toast.LENGTH_LONG).show()
                    // Gives the post button back so the review can be sent again.
                    reviewSheet?.enablePostButton()
                }
            }
        }.start()
    }
}

/** A web page or YouTube video from a video item (url_extra) in a WebView, titled video_title. */
class SecondaryWebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title is set only when video_title is given; otherwise it stays as the activity's
        // default.
        intent.getStringExtra("video_title")?.let { title = it }
        val web = WebView(this)
        web.settings.javaScriptEnabled = true
        web.webViewClient = WebViewClient()
        setContentView(web)
        // A missing url_extra loads about:blank instead.
        web.loadUrl(intent.getStringExtra("url_extra") ?: "about:blank")
    }
}
