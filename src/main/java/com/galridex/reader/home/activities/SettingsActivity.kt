/*
 * Reuses SimplePageActivity's page and appends a clickable blocked-accounts row to the view that
 * holds the page title; tapping it opens BlockedUsersActivity.
 */
package com.galridex.reader.home.activities

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import com.galridex.reader.activity.SimplePageActivity
import com.mathongo.courses.R

/** Settings, opened from the account tab, with the way to blocked accounts. */
class SettingsActivity : SimplePageActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (findViewById<TextView>(R.id.page_title).parent as ViewGroup).addView(TextView(this).apply {
            text = getString(R.string.blocked_accounts)
            // Padding values are raw pixels, not dp.
            setPadding(0, 32, 0, 32)
            setOnClickListener { startActivity(Intent(this@SettingsActivity, BlockedUsersActivity::class.java)) }
        })
    }
}
