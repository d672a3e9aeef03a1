/*
 * Extends the base page with an add-to-cart button, added once the item has been fetched from the
 * store in the background. For packages it also adds a button that opens the package's contents.
 * Both buttons are added to the parent of the page_extras view. COURSE_WEB_URL serves as the
 * item's id in the store request and as the package id for the contents page.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.billing.ShoppingCartFragment
import network.HttpClient
import util.AppUtils
import util.SessionUtility
import com.mathongo.courses.R

/**
 * A store item's page: its title and extras (COURSE_WEB_URL, ITEM_TYPE). A
 * package's page leads to its contents (StorePackageDetailActivity); every item's page puts it in
 * the cart (ShoppingCartFragment.addToCart), which the home screen's cart footer then shows.
 */
class CourseDetailActivity : SimplePageActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        offerCart()
        // Only packages get the contents button; offerCart has already started for every item
        // type.
        if (intent.getStringExtra("ITEM_TYPE") != "packages") return
        val contents = Button(this)
        contents.setText(R.string.store_view_contents)
        contents.setOnClickListener {
            startActivity(Intent(this, StorePackageDetailActivity::class.java)
                .putExtra(StorePackageDetailActivity.PACKAGE_ID, intent.getStringExtra("COURSE_WEB_URL"))
                .putExtra("ITEM_TITLE", intent.getStringExtra("ITEM_TITLE")))
        }
        (findViewById<View>(R.id.page_extras).parent as ViewGroup).addView(contents)
    }

    private fun offerCart() {
        // Without an id nothing is fetched and no cart button appears.
        val id = intent.getStringExtra("COURSE_WEB_URL") ?: return
        Thread {
            val item = HttpClient.getJson("store/items/$id", null)
            runOnUiThread {
                // A failed fetch, or a page that is already closing, gets no button.
                if (item == null || isFinishing) return@runOnUiThread
                val book = AppUtils.parseBookEntity(SessionUtility.getInstance(this), item, null, null)
                val add = Button(this)
                add.setText(R.string.store_add_to_cart)
                add.setOnClickListener {
                    val cart = ShoppingCartFragment.getInstance()
                    // An item already in the cart, matched by id, is updated rather than added
                    // twice; the page then closes.
                    if (cart.cartItems.any { it.itemId == book.bookId }) cart.updateCartItem(book) else cart.addToCart(book)
                    finish()
                }
                (findViewById<View>(R.id.page_extras).parent as ViewGroup).addView(add)
            }
        }.start()
    }
}
