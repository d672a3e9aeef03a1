/*
 * Loads the organisation's feed on a background thread, derives the category list from the posts,
 * and builds a two-page ViewPager with tabs for categories and favourites. The network call stays
 * off the main thread, and the pages are built back on the main thread only if the activity still
 * exists.
 */
package com.galridex.reader.home.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.billing.BlogCategoriesFragment
import app.billing.BlogItemsFragment
import com.galridex.reader.entities.RSSItem
import com.galridex.reader.entities.StoreCategoryEntity
import com.google.android.material.tabs.TabLayout
import com.mathongo.courses.R
import data.RssRepository
import util.SessionUtility
import java.io.IOException
import kotlin.concurrent.thread

/** The blog: its categories (from the organisation's feed) and the favourite posts kept on the device, one tab each. */
class BlogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blog)
        val orgId = SessionUtility.getInstance(this).orgId
        thread {
            // An IOException gives an empty list, so the pages still appear, with no categories.
            val posts = try { RssRepository.fetchFeed(orgId) } catch (e: IOException) { ArrayList() }
            // Skips building views for an activity that was destroyed while the feed loaded.
            runOnUiThread { if (!isDestroyed) showPages(posts) }
        }
    }

    private fun showPages(posts: List<RSSItem>) {
        // Posts without a category are dropped and duplicates collapse in first-seen order:
        // categories A, B, A, null give A and B.
        val categories = posts.mapNotNull { it.category }.distinct().mapTo(ArrayList()) { StoreCategoryEntity().apply { title = it } }
        val pages = listOf(
            BlogCategoriesFragment().apply { arguments = Bundle().apply { putSerializable("BLOG_CATEGORIES_LIST", categories) } },
            BlogItemsFragment().apply {
                // The favourites page gets an empty list plus IS_FAV, so its posts do not come
                // from the feed.
                arguments = Bundle().apply { putSerializable("BLOG_ITEM_LIST", ArrayList<RSSItem>()); putBoolean("IS_FAV", true) }
            })
        // Titles line up by index with pages, which getPageTitle relies on.
        val titles = arrayOf(getString(R.string.blog_categories), getString(R.string.blog_favourites))
        val pager = findViewById<ViewPager>(R.id.blogs_view_pager)
        // Pages are built once and held in the list, so getItem hands back the same instances each
        // time.
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getCount() = pages.size
            override fun getItem(position: Int) = pages[position]
            override fun getPageTitle(position: Int) = titles[position]
        }
        // Creates one tab per page, titled through getPageTitle.
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(pager)
    }
}
