package com.galridex.reader.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.billing.BlogItemsFragment
import com.galridex.reader.entities.RSSItem
import com.mathongo.courses.R
import data.RssRepository

/**
 * One post (extra ITEM): its title, date, text and link. A blog post (IS_FROM_BLOG) can be added to or
 * taken out of the favourites, which the blog's favourites tab then reloads.
 */
class NewsDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_detail)
        val item = intent.getSerializableExtra("ITEM") as RSSItem
        title = item.title
        findViewById<TextView>(R.id.txt_title).text = item.title
        findViewById<TextView>(R.id.txt_date).text = item.pubDate
        findViewById<TextView>(R.id.txt_description).text = item.description
        findViewById<TextView>(R.id.txt_link).text = item.link
        val favourite = findViewById<Button>(R.id.btn_favourite)
        favourite.visibility = if (intent.getBooleanExtra("IS_FROM_BLOG", false)) View.VISIBLE else View.GONE
        fun label() = favourite.setText(if (RssRepository.isFavourite(this, item)) R.string.blog_remove_favourite else R.string.blog_add_favourite)
        label()
        favourite.setOnClickListener {
            RssRepository.toggleFavourite(this, item)
            BlogItemsFragment.needsRefresh = true
            label()
        }
    }
}
