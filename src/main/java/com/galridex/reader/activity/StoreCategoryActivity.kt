package com.galridex.reader.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.StoreCategoriesFragment
import app.billing.StoreVideosFragment
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.models.SubFilterResponse
import com.mathongo.courses.R
import feed.BookListAdapter
import network.ApiError
import util.AppUtils
import util.SessionUtility
import utils.AnyFeedRepository

/**
 * One store category (ITEM_TITLE). With sub-categories it lists them (StoreCategoriesFragment, one
 * level deeper, the breadcrumbs extended); without, it shows the category's courses.
 */
class StoreCategoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_category)
        val category = StoreCategoryEntity().apply { title = intent.getStringExtra("ITEM_TITLE") }
        val crumbs = intent.getStringArrayListExtra("BREAD_CRUM") ?: arrayListOf()
        findViewById<TextView>(R.id.title_text).text = (crumbs + listOfNotNull(category.title)).joinToString(" › ")
        findViewById<View>(R.id.back_button).setOnClickListener { onBackPressed() }
        if (savedInstanceState != null) return
        AnyFeedRepository.fetchCategories(object : AnyFeedRepository.CategoryListener {
            override fun onSuccess(categoryDataResponse: List<StoreCategoryEntity>) {
                if (categoryDataResponse.isEmpty()) showCourses(category) else showSubCategories(categoryDataResponse, crumbs, category)
            }
            override fun onError(error: ApiError) {}
        }, category)
    }

    private fun showSubCategories(list: List<StoreCategoryEntity>, crumbs: ArrayList<String>, category: StoreCategoryEntity) {
        val fragment = StoreCategoriesFragment()
        fragment.arguments = Bundle().apply {
            putSerializable("ITEM_VRT_LIST", ArrayList(list))
            putStringArrayList("BREAD_CRUM", ArrayList(crumbs + listOfNotNull(category.title)))
            putString("QUERY_DATA", intent.getStringExtra("QUERY_DATA"))
            putString("ITEM_TYPE", intent.getStringExtra("ITEM_TYPE"))
            putInt("ITEM_LEVEL", intent.getIntExtra("ITEM_LEVEL", 1) + 1)
        }
        supportFragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit()
    }

    private fun showCourses(category: StoreCategoryEntity) {
        if (intent.getStringExtra("ITEM_TYPE") == "videos") return showVideos(category)
        val adapter = BookListAdapter(this, arrayListOf(), true, true, null)
        findViewById<RecyclerView>(R.id.book_recycler).apply {
            layoutManager = GridLayoutManager(context, 2)
            this.adapter = adapter
        }
        AnyFeedRepository.fetchSubFilter(AnyFeedRepository.buildCategoryParams(category, 100, 0),
            object : AnyFeedRepository.SubFilterListener {
                override fun onSuccess(subFilterResponse: SubFilterResponse) =
                    adapter.addItems(AppUtils.toBookEntities(SessionUtility.getUser(this@StoreCategoryActivity), subFilterResponse.subHome.data))
                override fun onError(error: ApiError) {}
            })
    }

    /** A video category's videos, played from StoreVideosFragment. */
    private fun showVideos(category: StoreCategoryEntity) {
        val params = AnyFeedRepository.buildCategoryParams(category, 100, 0).apply { put("type", "videos") }
        AnyFeedRepository.fetchSubFilter(params, object : AnyFeedRepository.SubFilterListener {
            override fun onSuccess(subFilterResponse: SubFilterResponse) {
                val videos = AppUtils.toBookEntities(SessionUtility.getUser(this@StoreCategoryActivity), subFilterResponse.subHome.data)
                val fragment = StoreVideosFragment()
                fragment.arguments = Bundle().apply {
                    putSerializable("ITEM_LIST", ArrayList(videos))
                    putString("ITEM_TYPE", "videos")
                    putString("ITEM_LEVEL", intent.getIntExtra("ITEM_LEVEL", 1).toString())
                }
                supportFragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit()
            }
            override fun onError(error: ApiError) {}
        })
    }
}
