/*
 * The container shows the onboarding fragment for tab 0 and the recent-files fragment for any
 * other tab. Each tab selection builds a new fragment for the channel and puts it in place of the
 * previous one. A failed recent-files load, reported through the ChannelViewModel's view state,
 * shows a toast.
 */
package com.community.activities

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.channel.ChannelViewModel
import app.channel.RecentFilesState
import app.cylara.ChannelOnboardingFragment
import app.cylara.RecentFilesFragment
import app.models.ChannelModel
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import com.mathongo.courses.R

/**
 * A channel's details (the "CHANNEL" extra): its welcome items and its recent files, in two tabs
 * whose fragments share this screen's ChannelViewModel.
 */
class ChannelDetailsActivity : AppCompatActivity() {
    private lateinit var channel: ChannelModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_details)
        // Without the extra, an empty ChannelModel is used, so the title is null and both
        // fragments get a channel whose fields are all null.
        channel = intent.getParcelableExtra("CHANNEL") ?: ChannelModel()
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = channel.name
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val tabs = findViewById<TabLayout>(R.id.tab_layout)
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                show(tab.position)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Only the first creation puts tab 0 in place; after recreation, the fragment manager has
        // already restored the fragment in the container.
        if (savedInstanceState == null) show(0)
        // The observer follows this activity's lifecycle. Every state it receives whose recent
        // files are in the failed state shows the toast.
        ViewModelProvider(this).get(ChannelViewModel::class.java).viewState().observe(this) {
            if (it.recentFiles is RecentFilesState.FailedState) Toast.makeText(this, R.string.files_load_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * commit() runs the replacement asynchronously. Any position other than 0 shows the recent
     * files.
     */
    private fun show(tab: Int) = supportFragmentManager.beginTransaction().replace(R.id.details_container,
        if (tab == 0) ChannelOnboardingFragment.newInstance(channel) else RecentFilesFragment.newInstance(channel)).commit()
}
