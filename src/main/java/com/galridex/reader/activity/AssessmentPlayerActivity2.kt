/*
 * Loads the assessment's instructions and time limit on a background thread. It then builds a
 * countdown when the assessment is timed and shows the instructions dialog. A fragment lifecycle
 * callback notices when the dialog's view goes away and marks the status as started. The countdown
 * sits in a static field so the dialog can start it, and this activity cancels it before replacing
 * it and in onDestroy.
 */
package com.galridex.reader.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.billing.AssessmentInstructionsDialog
import com.mathongo.courses.R
import network.HttpClient
import org.json.JSONObject

/**
 * An assessment: its title (ITEM_TITLE), then its instructions and
 * time limit (minutes, 0 = untimed) from the server for the package (PACKAGE_ID), shown in
 * AssessmentInstructionsDialog. Start starts the test, and the countdown when it is timed.
 */
class AssessmentPlayerActivity2 : AppCompatActivity() {

    companion object {
        /** The running assessment's countdown; the instructions' Start starts it. */
        @JvmField var countDownTimer: CountDownTimer? = null
    }

    private lateinit var status: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assessment_player)
        findViewById<TextView>(R.id.page_title).text = intent.getStringExtra("ITEM_TITLE")
        status = findViewById(R.id.assessment_status)
        // false limits the callback to this manager's own fragments, not their children.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
                // Runs whenever the instructions dialog's view is torn down; the isFinishing check
                // keeps the status from changing while the activity itself closes.
                if (f is AssessmentInstructionsDialog && !isFinishing) status.setText(R.string.watching_started)
            }
        }, false)
        // Skipped on recreation, so a rotation does not fetch again and stack a second dialog on
        // the restored one.
        if (savedInstanceState == null) Thread { load() }.start()
    }

    private fun load() {
        val query = hashMapOf("packageId" to (intent.getStringExtra("PACKAGE_ID") ?: ""), "title" to (intent.getStringExtra("ITEM_TITLE") ?: ""))
        // A failed or empty reply becomes an empty object, so the dialog still opens, untimed and
        // with blank instructions.
        val assessment = HttpClient.getJson("assessments/instructions", query) ?: JSONObject()
        runOnUiThread {
            // The reply may arrive after the activity is gone, and showing a dialog then would
            // fail.
            if (isDestroyed) return@runOnUiThread
            val minutes = assessment.optInt("timeLimit")
            // Any earlier timer is stopped before the field is replaced, so two never tick into
            // the same status line.
            countDownTimer?.cancel()
            // Minutes become milliseconds, with a tick each second. For example, 30 minutes gives
            // 1,800,000 ms, and a tick with 65,000 ms left shows 01:05.
            countDownTimer = if (minutes <= 0) null else object : CountDownTimer(minutes * 60_000L, 1000) {
                override fun onTick(left: Long) {
                    status.text = getString(R.string.watching_started_timed, DateUtils.formatElapsedTime(left / 1000))
                }

                override fun onFinish() = status.setText(R.string.watching_time_up)
            }
            AssessmentInstructionsDialog().apply {
                arguments = bundleOf("ASSESSMENT_INSTRUCTION" to assessment.optString("instructions"), "is_timer" to (minutes > 0))
            }.show(supportFragmentManager, "instructions")
        }
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
