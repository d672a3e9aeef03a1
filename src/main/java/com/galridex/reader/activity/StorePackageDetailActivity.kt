package com.galridex.reader.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.billing.BookstoreBooksFragment
import app.billing.StoreBooksFragment
import app.billing.PackageVideosFragment
import com.google.android.material.tabs.TabLayout
import com.mathongo.courses.R

/**
 * A store package's contents in tabs: assessments, courses, eBooks and videos. The tab fragments
 * read the package from [packageId].
 */
class StorePackageDetailActivity : AppCompatActivity() {

    companion object {
        @JvmField var packageId: String? = null
        const val PACKAGE_ID = "PACKAGE_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_package_detail)
        intent.getStringExtra(PACKAGE_ID)?.let { packageId = it }
        findViewById<TextView>(R.id.title_text).text = intent.getStringExtra("ITEM_TITLE")
        findViewById<View>(R.id.back_button).setOnClickListener { onBackPressed() }
        val tabs = findViewById<TabLayout>(R.id.tabs)
        for (name in listOf(R.string.store_assessments, R.string.store_courses, R.string.store_ebooks, R.string.store_videos)) {
            tabs.addTab(tabs.newTab().setText(name))
        }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = show(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        if (savedInstanceState == null) show(0)
    }

    private fun show(position: Int) {
        val fragment = when (position) {
            0 -> BookstoreBooksFragment()
            1, 2 -> StoreBooksFragment().apply { arguments = Bundle().apply { putString("ITEM_TYPE", if (position == 1) "courses" else "eBooks") } }
            else -> PackageVideosFragment()
        }
        // The old tab goes first: the tab fragments keep their items in static lists that it clears.
        supportFragmentManager.findFragmentById(R.id.frame_container)?.let {
            supportFragmentManager.beginTransaction().remove(it).commitNow()
        }
        supportFragmentManager.beginTransaction().add(R.id.frame_container, fragment).commit()
    }
}
