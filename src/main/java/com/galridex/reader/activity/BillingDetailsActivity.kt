/*
 * Holds the order's money state for the two checkout fragments, which read and write it through
 * the getters and setters here. onCreate fixes the subtotal from the single item's price or from
 * the sum of the cart's item subtotals, and the amount to pay starts equal to it. The payment side
 * sets the promo discount, and the variant picker can change the subtotal later. startPayment
 * hides the billing form, adds a new payment fragment on the back stack, and resets the payable
 * amount and the discount each time. Organisation flags and currency are read from the session on
 * every call.
 */
package com.galridex.reader.activity

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.billing.BillingDetailsFragment
import app.billing.PaymentDetailsFragment
import app.billing.ShoppingCartFragment
import app.billing.VariantPickerSheet
import app.coursepage.BillingDetailsBinding
import app.models.UserProfileField
import app.models.UserProfileSettings
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.entities.ProductVariantOld
import com.galridex.reader.entities.Subscription
import org.json.JSONArray
import org.json.JSONObject
import util.AppUtils
import util.SessionUtility
import utils.ArgumentKeys

/**
 * The checkout: billing details (BillingDetailsFragment), then the payment summary
 * (PaymentDetailsFragment), which posts the order and opens the payment gateway. It buys the
 * session's cart, or one item when started with BOOK_ENTITY (a subscription or a plan of it).
 * Prices, promo discount and the amount left to pay are held here for both fragments.
 */
class BillingDetailsActivity : AppCompatActivity() {

    /**
     * Assigned first thing in onCreate; every getter that reads the session depends on onCreate
     * having run.
     */
    lateinit var mSessionUtility: SessionUtility
    /**
     * Read when the activity object is constructed, from the singleton that ApplicationLevel.App
     * sets up at process start.
     */
    val mApp: ApplicationLevel = ApplicationLevel.getInstance()

    private var subTotal = 0.0
    private var payableAmount = 0.0
    /**
     * Only the variant picker subtracts it from the subtotal; onPromoRemoved and startPayment
     * ignore it.
     */
    private var promoDiscount = 0.0
    private var bookEntity: BookEntity? = null
    private var subscription: Subscription? = null
    private var profileSettings: UserProfileSettings? = null
    private var billingFragment: BillingDetailsFragment? = null
    private var paymentFragment: PaymentDetailsFragment? = null
    private lateinit var binding: BillingDetailsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSessionUtility = SessionUtility.getInstance(this)
        // With BOOK_ENTITY the checkout buys that one item; without it, the cart. For example, two
        // cart items at 499 and 299 give a subtotal of 798.
        bookEntity = intent.getSerializableExtra("BOOK_ENTITY") as BookEntity?
        subscription = intent.getSerializableExtra(ArgumentKeys.subscriptionKey) as Subscription?
        subTotal = if (bookEntity != null) bookEntity!!.price.toDouble()
        else getCartFragment().cartItems.sumOf { it.subTotal.toDouble() }
        payableAmount = subTotal
        // A missing userProfileFields array gives settings with no fields.
        profileSettings = profileSettings(mSessionUtility.getOrgResponse().optJSONArray("userProfileFields"))
        binding = BillingDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        billingFragment = BillingDetailsFragment.newInstance()
        // Added rather than replaced, so startPayment can hide this same instance and back can
        // show it again.
        supportFragmentManager.beginTransaction().add(binding.container.id, billingFragment!!).commit()
    }

    /** Continue on the billing form: the payment summary opens over it, from the order as onCreate sets it; back returns to the form. */
    fun startPayment() {
        // Each Continue starts the summary afresh: a discount from an earlier visit is dropped,
        // and the amount to pay is the full current subtotal, including any variant picked before.
        payableAmount = subTotal
        promoDiscount = 0.0
        paymentFragment = PaymentDetailsFragment.create()
        supportFragmentManager.beginTransaction().hide(billingFragment!!)
            .add(binding.container.id, paymentFragment!!).addToBackStack(null).commit()
    }

    fun getBillingAddressFragment(): BillingDetailsFragment? = billingFragment
    fun getBillingDetailsFragment(): PaymentDetailsFragment? = paymentFragment
    fun getCartFragment(): ShoppingCartFragment = ShoppingCartFragment.getInstance()

    fun getSubTotal(): Double = subTotal
    /**
     * The total is the subtotal; no tax or charges are added here.
     */
    fun getTotalAmount(): Double = subTotal
    fun getPayableAmount(): Double = payableAmount
    fun setPayableAmount(amount: Double) { payableAmount = amount }
    fun getPromoDiscount(): Double = promoDiscount
    fun setPromoDiscount(discount: Double) { promoDiscount = discount }

    /** The promo code was taken off: the amount to pay goes back to the subtotal. */
    fun onPromoRemoved() { payableAmount = subTotal }

    fun onPreTransactionFailed(message: String?) { Log.d("BillingDetailsActivity", "order refused: $message") }

    /**
     * True for any single-item checkout, whether or not a subscription extra was passed.
     */
    fun isSubscription(): Boolean = bookEntity != null
    fun getBookEntity(): BookEntity? = bookEntity
    fun getSubscription(): Subscription? = subscription
    /**
     * An explicit PURCHASE_TYPE extra wins; otherwise single-item checkouts report subscription
     * and cart checkouts report cart.
     */
    fun getPurchaseType(): String? = intent.getStringExtra("PURCHASE_TYPE") ?: if (isSubscription()) "subscription" else "cart"
    fun getPurchaseSource(): String? = intent.getStringExtra("PURCHASE_SOURCE")

    fun getCurrencyCode(): String? = mSessionUtility.getCurrencyCode()
    fun getCurrency(): String? = getCurrencyCode()
    fun getCurrencySymbol(): String = mSessionUtility.getCurrencySymbol()
    /**
     * An empty country code is reported as null.
     */
    fun getCountryCode(): String? = AppUtils.getCountryCode(this).ifEmpty { null }
    fun getCreditsLabel(): String = mSessionUtility.getOrgSettingByString("creditsLabel").ifEmpty { "Credits" }

    fun getPaymentGateway(): String? = mSessionUtility.getPaymentGateway()
    /**
     * Capitalises only the first letter, so a gateway named abc shows as Abc; with no gateway the
     * result is an empty string.
     */
    fun getPaymentGatewayName(): String = getPaymentGateway().orEmpty().replaceFirstChar { it.uppercase() }
    fun isPgChargesEnabled(): Boolean = mSessionUtility.getOrganizationFlag("pgChargesEnabled")
    fun isPromoCodeEnabled(): Boolean = mSessionUtility.getOrganizationFlag("promoCodeEnabled")
    fun isGstMandatory(): Boolean = mSessionUtility.getOrganizationFlag("gstMandatory")
    fun isRecurringDisabled(): Boolean = mSessionUtility.getOrganizationFlag("recurringDisabled")
    fun isRecurringSupported(): Boolean = mSessionUtility.getOrganizationFlag("recurringSupported")
    /**
     * Recurring only when a subscription extra was passed and the organisation has not disabled
     * it; isRecurringSupported is not consulted here.
     */
    fun isRecurringPayment(): Boolean = subscription != null && !isRecurringDisabled()
    fun getUserProfileSettings(): UserProfileSettings? = profileSettings

    /** The org's profile fields ({key, displayName, type, isRequired, listValues}) as the billing form's fields. */
    private fun profileSettings(fields: JSONArray?) = UserProfileSettings().apply {
        // With a null array the index range is empty, so the !! below runs only when an array
        // exists.
        this.fields = ArrayList((0 until (fields?.length() ?: 0)).map { i ->
            val f = fields!!.getJSONObject(i)
            UserProfileField().apply {
                // A missing type falls back to text, and every field is made visible and editable.
                key = f.optString("key"); label = f.optString("displayName"); type = f.optString("type", "text")
                required = f.optBoolean("isRequired"); visible = true; enabled = true
                // Without listValues the field has null options rather than an empty list.
                options = f.optJSONArray("listValues")?.let { a -> (0 until a.length()).map { a.getString(it) } }
            }
        })
    }

    /** One analytics bundle per item bought. */
    fun getItems(): ArrayList<Bundle> {
        val items = ArrayList<Bundle>()
        if (bookEntity != null) {
            // Uses the current subTotal, so the bundle reflects a variant picked after onCreate.
            items.add(itemBundle(bookEntity!!.bookId, bookEntity!!.title, subTotal))
        } else {
            getCartFragment().cartItems.forEach { items.add(itemBundle(it.itemId, it.itemName, it.subTotal.toDouble())) }
        }
        return items
    }

    private fun itemBundle(id: String?, name: String?, price: Double) = Bundle().apply {
        putString("item_id", id); putString("item_name", name); putDouble("price", price)
        // Every bundle has quantity 1 and the session's current currency code.
        putString("currency", getCurrencyCode()); putInt("quantity", 1)
    }

    fun getCartItemBundles(): ArrayList<Bundle> = getItems()
    /**
     * Flattens each bundle into a map with the same keys that itemBundle writes.
     */
    fun getSegmentItems(): List<Map<String, Any?>> = getItems().map { b -> b.keySet().associateWith { b.get(it) } }

    /**
     * The plan button of a subscription or of a cart of one item: the plans listed in the item's
     * JSON ("variants") are offered in the variant picker, and the one chosen sets the price to pay
     * and the item's price in the order.
     */
    fun onSubscriptionButtonClicked() {
        // Only a cart of exactly one item has plans to pick from; any other cart gives null here
        // and an empty item below.
        val order = if (bookEntity == null) getCartFragment().cartItems.singleOrNull() else null
        val item = JSONObject(bookEntity?.bookJsonObject ?: order?.itemJsonObject ?: "{}")
        // Without a variants array no picker opens.
        val json = item.optJSONArray("variants") ?: return
        val variants = ArrayList<ProductVariantOld>()
        for (i in 0 until json.length()) json.getJSONObject(i).let {
            // Missing ids or labels become empty strings, and missing prices become NaN.
            variants.add(ProductVariantOld(it.optString("id"), it.optString("label"), it.optDouble("price"), it.optDouble("mrp")))
        }
        val sheet = VariantPickerSheet.newInstance()
        sheet.setVariants(variants)
        sheet.setVariantSelectedListener { variant ->
            if (variant?.price != null) {
                // The chosen price replaces the subtotal and is written into the item and its
                // JSON, so the order posted later carries it. For a cart item, the stored cart
                // entry is updated too.
                subTotal = variant.price
                bookEntity?.price = variant.price.toString()
                item.put("price", variant.price)
                bookEntity?.bookJsonObject = item.toString()
                order?.let { it.subTotal = variant.price.toString(); it.itemJsonObject = item.toString(); mSessionUtility.updateCartEntry(it) }
                // Unlike startPayment, this keeps an applied discount: a 599 plan with 100 off
                // leaves 499 to pay.
                payableAmount = subTotal - promoDiscount
                // Only when the payment summary's view exists. Detaching and attaching it rebuilds
                // that view with the new amounts, and commitNow makes both steps finish before the
                // listener returns.
                paymentFragment?.view?.let {
                    supportFragmentManager.beginTransaction().detach(paymentFragment!!).commitNow()
                    supportFragmentManager.beginTransaction().attach(paymentFragment!!).commitNow()
                }
            }
        }
        sheet.show(supportFragmentManager, "variant_picker")
    }
}
