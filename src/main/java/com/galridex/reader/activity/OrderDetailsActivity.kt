/*
 * Reads the item from the intent and adds the billing form. It then either draws the order block
 * or, when the buyer already holds the item, hides that block behind the already-enrolled sheet.
 * The activity's fields hold the state: the setters fill the buyer's details, applied keeps a
 * redeemed promo code, and promoSheet keeps the open code sheet. total() prefers the applied
 * code's total over the item's price, so redraws and new promo sheets see the discounted amount.
 * applyPromoCode and continueCheckout carry the purchase forward, and continueCheckout ends this
 * screen.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.billing.AlreadyEnrolledBottomSheet
import app.billing.BillingDetailsCheckoutFragment
import app.billing.PromoCodeAppliedDialog
import app.billing.PromoCodeBottomSheetFragment
import app.billing.ShoppingCartFragment
import app.utils.LoaderUtils
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.models.AppliedPromoCode
import com.galridex.reader.models.PromoCodeModel
import com.google.gson.Gson
import com.mathongo.courses.R
import network.HttpClient
import org.json.JSONArray
import org.json.JSONObject
import util.SessionUtility

/**
 * Order details of one item (BOOK_ENTITY): its price, a promo code, and the buyer's details
 * (BillingDetailsCheckoutFragment). Checkout puts the item in the cart and goes on to the checkout.
 * When the buyer already owns it (VALID_TILL / TIME_REMAINING), AlreadyEnrolledBottomSheet asks
 * first whether to extend it.
 */
class OrderDetailsActivity : AppCompatActivity() {

    private var book: BookEntity? = null
    private var name: String? = null
    private var email: String? = null
    private var phoneNumber: String? = null
    private var gstState: String? = null
    private var applied: AppliedPromoCode? = null
    private var promoSheet: PromoCodeBottomSheetFragment? = null
    /**
     * Built when the activity object is constructed, so the field is never null; onCreate adds it
     * to frame_container.
     */
    private val form = BillingDetailsCheckoutFragment.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)
        // Cast to a nullable type, so a missing extra leaves book null; price() is then 0.0 and
        // the title is blank.
        book = intent.getSerializableExtra("BOOK_ENTITY") as BookEntity?
        supportFragmentManager.beginTransaction().add(R.id.frame_container, form).commit()
        // The form is told to check out only after its own validateInputs returns true.
        findViewById<View>(R.id.btn_checkout).setOnClickListener { if (form.validateInputs()) form.onCheckoutClicked() }
        findViewById<View>(R.id.txt_apply_promo).setOnClickListener {
            // The sheet gets an empty PromoCodeModel and the current total, which is already
            // lowered if a code was applied. It is kept in promoSheet so applyPromoCode can close
            // it or show its error.
            promoSheet = PromoCodeBottomSheetFragment.create(PromoCodeModel(null, null, null, null), total())
            promoSheet!!.show(supportFragmentManager, "tag_sheet_transaction_fragment")
        }
        val validTill = intent.getLongExtra("VALID_TILL", 0L)
        val timeRemaining = intent.getLongExtra("TIME_REMAINING", 0L)
        // Either extra above zero marks the item as owned; a missing extra reads as 0, so both
        // must be absent or zero for the normal path.
        if (validTill > 0 || timeRemaining > 0) {
            findViewById<View>(R.id.ll_order).visibility = View.GONE
            // In this branch refreshOrderDetails is not called, and ll_order stays hidden until
            // showOrderDetails makes it visible.
            AlreadyEnrolledBottomSheet.newInstance(validTill, timeRemaining).show(supportFragmentManager, "already_enrolled")
        } else {
            refreshOrderDetails()
        }
    }

    fun findCachedViewById(id: Int): View? = findViewById(id)

    fun setName(value: String) { name = value }
    fun setEmail(value: String) { email = value }
    fun setPhoneNumber(value: String) { phoneNumber = value }
    fun setGstState(value: String) { gstState = value }
    fun getGstState(): String? = gstState

    fun setCheckoutEnabled(enabled: Boolean) { findViewById<View>(R.id.btn_checkout).isEnabled = enabled }

    fun setRenewVisible(visible: Boolean) {
        findViewById<View>(R.id.txt_renew).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The price is a string: "499" gives 499.0, while a missing or non-numeric price gives 0.0.
     */
    private fun price(): Double = book?.price?.toDoubleOrNull() ?: 0.0
    private fun total(): Double = applied?.total ?: price()

    /** Redraws the item, its price, the promo discount and the total. */
    fun refreshOrderDetails() {
        val symbol = SessionUtility.getInstance(this).getCurrencySymbol()
        findViewById<TextView>(R.id.txt_title).text = book?.title
        // The Double is appended as is, so a price of 499 shows as the symbol followed by "499.0".
        findViewById<TextView>(R.id.txt_price).text = symbol + price()
        // Blank when no code is applied; otherwise the code, a colon, then minus the symbol and
        // the discount.
        findViewById<TextView>(R.id.txt_discount).text = applied?.let { "${it.code}: -$symbol${it.discount}" } ?: ""
        findViewById<TextView>(R.id.txt_total).text = symbol + total()
    }

    fun showOrderDetails() {
        LoaderUtils.hideLoader()
        findViewById<View>(R.id.ll_order).visibility = View.VISIBLE
    }

    /** Checks the code with the server for this item; a valid one lowers the total. */
    fun applyPromoCode(code: String) {
        // The item's JSON goes as a one-element array, with "{}" when there is no item. The amount
        // sent is the undiscounted price, not total().
        val headers = hashMapOf(
            "itemsData" to JSONArray().put(JSONObject(book?.bookJsonObject ?: "{}")).toString(),
            "amount" to price().toString(),
            "currencyCode" to SessionUtility.getInstance(this).getCurrencyCode()
        )
        // The request runs off the main thread. Any exception or a non-200 status gives a null
        // result, which the UI step treats as an invalid code.
        Thread {
            val result = try {
                val res = HttpClient.post("promocodes/$code/redeem", headers)
                if (res.statusCode == 200) Gson().fromJson(res.response, AppliedPromoCode::class.java) else null
            } catch (e: Exception) { null }
            runOnUiThread {
                // Only a parsed result whose valid field is true is stored; null or false keeps
                // the previous applied code.
                if (result?.valid == true) {
                    applied = result
                    promoSheet?.dismiss()
                    refreshOrderDetails()
                    PromoCodeAppliedDialog.newInstance(result).show(supportFragmentManager, "code_applied")
                } else {
                    promoSheet?.showErrorState()
                }
            }
        }.start()
    }

    /** The buyer's details are saved: the item goes into the cart and the checkout opens. */
    fun continueCheckout() {
        val cart = ShoppingCartFragment.getInstance()
        // Adds the item only when no cart entry has the same id, so checking out twice does not
        // put it in twice.
        if (book != null && cart.getCartItems().none { it.itemId == book!!.bookId }) cart.addToCart(book)
        startActivity(Intent(this, BillingDetailsActivity::class.java))
        // Finishing removes this screen from the task, so going back from billing does not land
        // here.
        finish()
    }
}
