/*
 * Fetches the organisation's feed on a background thread, keeps the posts whose category equals
 * the extra, and hands them to BlogItemsFragment as a serialized list. A failed fetch shows an
 * empty list rather than an error.
 */
package com.galridex.reader.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.billing.BlogItemsFragment
import com.mathongo.courses.R
import data.RssRepository
import util.SessionUtility
import java.io.IOException
import kotlin.concurrent.thread

/** The blog's posts in one category (extra "category", its title), from the organisation's feed. */
class BlogsCategoryListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container is built in code and given the id that the fragment transaction targets.
        setContentView(FrameLayout(this).apply { id = R.id.frame_container })
        val category = intent.getStringExtra("category")
        title = category
        val orgId = SessionUtility.getInstance(this).orgId
        thread {
            // filterTo builds an ArrayList, which putSerializable can store. Posts match by
            // equality with the extra, and an IOException yields an empty list.
            val posts = try { RssRepository.fetchFeed(orgId).filterTo(ArrayList()) { it.category == category } } catch (e: IOException) { ArrayList() }
            runOnUiThread {
                // The feed may arrive after the screen has closed, when a fragment commit would
                // fail.
                if (isDestroyed) return@runOnUiThread
                val fragment = BlogItemsFragment().apply { arguments = Bundle().apply { putSerializable("BLOG_ITEM_LIST", posts) } }
                supportFragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit()
            }
        }
    }
}
