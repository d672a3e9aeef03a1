/*
 * Runs the payment step of checkout inside BillingDetailsActivity: it works out gateway charges,
 * promo discounts and wallet credits, then posts a pre-transaction and opens a payment screen. The
 * host activity holds the shared amounts (subtotal, payable amount, promo discount), and this
 * fragment changes them through setPayableAmount and setPromoDiscount while refreshPriceLabels
 * redraws the totals from them. When the view is created, setupPriceViews either fills the
 * subscription labels or starts ApplicablePromosTask, which loads the promo list and the wallet
 * and may switch credits on. Applying a promo runs a task that redeems the code and reloads
 * credits, and the proceed button makes a new order id and runs CheckoutTask, which posts the
 * profile and the pre-transaction and then calls startGateway or opens PostPaymentActivity. The
 * background tasks write fragment fields from worker threads, and each updates the views in its
 * onPostExecute on the main thread.
 */
package app.billing

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mathongo.courses.R
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.activity.CashfreeActivity
import com.galridex.reader.activity.CcAvenueActivity
import com.galridex.reader.activity.EsevaActivity
import com.galridex.reader.activity.FedaPayActivity
import com.galridex.reader.activity.InstamojoPayActivity
import com.galridex.reader.activity.PayPalActivity
import com.galridex.reader.activity.PayStackActivity
import com.galridex.reader.activity.PaytmActivity
import com.galridex.reader.activity.PayuActivity
import com.galridex.reader.activity.PayuZaActivity
import com.galridex.reader.activity.PostPaymentActivity
import com.galridex.reader.activity.RazorPayActivity
import com.galridex.reader.activity.ShurjoPayActivity
import com.galridex.reader.activity.SslCommerzActivity
import com.galridex.reader.activity.StripeActivity
import com.galridex.reader.activity.TrackAndPayActivity
import com.galridex.reader.activity.XenditActivity
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.galridex.reader.models.ApplicablePromoCodesItem
import com.galridex.reader.models.AppliedPromoCode
import com.galridex.reader.models.PromoCodeModel
import com.galridex.reader.models.Wallet
import app.coursepage.FragmentPaymentDetailsBinding
import app.dialogs.BaseSessionFragment
import network.HttpClient
import network.HttpResponse
import com.facebook.appevents.AppEventsLogger
import utils.AnalyticsEventLogger
import app.utils.AnalyticsTracker
import com.galridex.applicationlevel.ApplicationLevel
import util.AppUtils
import utils.ArgumentKeys
import app.utils.Toaster
import java.io.IOException
import java.lang.reflect.Type
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is hosted by BillingDetailsActivity, and most amounts it shows are read back from
 * that activity rather than kept here, so every change to the payable amount must go through the
 * activity's setters.
 */
class PaymentDetailsFragment : BaseSessionFragment() {

    companion object {
        /**
         * Gives the fragment an empty arguments Bundle, so arguments is non-null even though
         * nothing is read from it.
         */
        fun create(): PaymentDetailsFragment {
            val result = PaymentDetailsFragment()
            result.arguments = Bundle()
            return result
        }
    }

    /**
     * Holds the sheet last shown by openPromoSheet so that applyPromoCode can dismiss it once a
     * code is chosen.
     */
    private var mPromoSheet: PromoCodeBottomSheetFragment? = null

    /**
     * Holds the chosen code, which is used in the redeem URL and copied into the pre-transaction
     * and intents. It is set before the redeem request runs and emptied after a refused code and
     * after every checkout outcome.
     */
    var mPromoCode: String? = null
    /**
     * Taken from the id of a valid redeem response and reset to an empty string by removePromo.
     */
    var mPromoCodeId: String? = null

    /**
     * The parsed redeem response; its valid flag decides whether a checkout result must undo the
     * promo, and removePromo sets it back to null.
     */
    private var mAppliedPromo: AppliedPromoCode? = null
    /**
     * Generated again on each proceed tap and then shared by the pre-transaction ORDERID, the
     * gateway intent and the PostPaymentActivity intent.
     */
    private var mOrderId: String? = null
    /**
     * Stays true until the first wallet load with positive credits turns the switch on; later
     * loads leave the user's own choice alone.
     */
    private var mCreditsPreselected = true
    /**
     * Caches the last calcPgCharges result from refreshPriceLabels; startGateway reads this cached
     * value, so it reflects the totals from the last refresh.
     */
    private var mPgCharges: Double = 0.0
    /**
     * Only the redeem task writes this flag; it picks the onPostExecute branch there and the
     * payment-method text sent to analytics by CheckoutTask.
     */
    private var mPromoApplied = false

    /**
     * Assigned in onCreateView; the tasks also read binding.toggleSwitch from their background
     * threads.
     */
    private lateinit var binding: FragmentPaymentDetailsBinding
    /**
     * Assigned in onViewCreated by casting the host, so the fragment only works inside
     * BillingDetailsActivity.
     */
    private lateinit var activity: BillingDetailsActivity
    /**
     * Stays null until ApplicablePromosTask loads it while promo codes are enabled; openPromoSheet
     * passes whatever it holds at that moment.
     */
    private var applicablePromoCodes: ArrayList<ApplicablePromoCodesItem>? = null
    /**
     * Credits data from the server, replaced by ApplicablePromosTask and by the redeem task; a
     * null wallet is treated as zero credits wherever it is read.
     */
    private var mWallet: Wallet? = null
    private val tag: String = "PaymentDetailsFragment"

    /**
     * Returns the share of gateway charges that the learner pays: each item's price is scaled to
     * its part of the chargeable amount and multiplied by its own percent, and the results are
     * summed. For example, with a subtotal of 1000 and a payable amount of 800 the ratio is 0.8,
     * so a 500 item at 2 percent gives 400 × 0.02 = 8. It returns 0.0 when the feature is off.
     */
    private fun calcPgCharges(): Double {
        if (!activity.isPgChargesEnabled()) return 0.0

        // By default the base is the payable amount, which is already reduced by the promo and by
        // credits. With creditsUsageLimit set to "course", the base is the subtotal minus the
        // promo, and credits are instead taken off each item below.
        var remainingChargeable: Double = activity.getPayableAmount()
        var useCourseOnly = false
        val walletSettingsJson = mSessionUtility.getOrgResponse().optJSONObject("walletSettings")
        if (walletSettingsJson?.optString("creditsUsageLimit", "cart") == "course") {
            remainingChargeable = activity.getSubTotal() - activity.getPromoDiscount()
            useCourseOnly = true
        }

        // Per-item prices and credits come from the wallet's afterCreditCartItems when the server
        // sent them; otherwise the cart entities and their stored JSON are used.
        if (mWallet?.afterCreditCartItems != null) {
            val afterCreditItems = mWallet?.afterCreditCartItems
            if (afterCreditItems != null) {
                var total = 0.0
                for (item in afterCreditItems) {

                    val totalPrice: Double = item.price ?: 0.0
                    // Scaling by remainingChargeable / subtotal spreads the discount over the
                    // items in proportion to their prices.
                    var taxableAmount: Double = totalPrice * (remainingChargeable / activity.getSubTotal())
                    if (useCourseOnly) {
                        // Item credits count only while the switch is on. The clamp keeps an item
                        // whose credits exceed its share from lowering the total: a 300 share with
                        // 350 credits gives 0, not -50.
                        val credits: Double =
                            if (binding.toggleSwitch.isChecked) item.creditsValue ?: 0.0 else 0.0
                        taxableAmount -= credits
                        if (taxableAmount < 0.0) taxableAmount = 0.0
                    }

                    // An item with no percent adds nothing to the total.
                    val chargePerItem: Double? = item.pgChargesLearnerPercent
                    if (chargePerItem != null) total += taxableAmount * (chargePerItem / 100)
                }
                return total
            }
        } else {
            // This fallback reads each cart entity's subTotal and its raw item JSON.
            val cartFragment = activity.getCartFragment()
            val cartItems = cartFragment?.cartItems
            if (cartItems != null) {
                var total = 0.0
                for (entity: ShoppingCartOrderEntity in cartItems) {
                    var priceWithBreakup: Double = entity.subTotal.toDouble()
                    priceWithBreakup *= remainingChargeable / activity.getSubTotal()
                    // A payable amount below zero would make the ratio negative, so the scaled
                    // price is floored at zero.
                    if (priceWithBreakup < 0.0) priceWithBreakup = 0.0
                    val itemJsonObject: String = entity.itemJsonObject
                    // Only items whose JSON text mentions the key are parsed. A parse failure
                    // throws JSONException, which refreshPriceLabels catches, keeping the previous
                    // mPgCharges.
                    if (itemJsonObject.contains("pgChargesLearnerPercent")) {
                        val jsonObject = JSONObject(entity.itemJsonObject)
                        // Turns the percent into a fraction, for example 2.5 into 0.025.
                        val fShare: Double = jsonObject.optDouble("pgChargesLearnerPercent", 0.0) / 100
                        total += (priceWithBreakup * fShare)
                    }
                }
                return total
            }
        }

        // Reached only when neither source of items exists.
        return 0.0
    }

    /**
     * Carries out checkout in the background and reports one of "true", "false", "406", "full" or
     * "conflict", which onPostExecute turns into navigation and messages. It is a nested class
     * rather than an inner one, so it reaches the fragment and the activity through the references
     * passed in.
     */
    private class CheckoutTask(activity: BillingDetailsActivity, fragment: PaymentDetailsFragment) :
        AsyncTask<Void?, Void?, String>() {
        private val mActivity: BillingDetailsActivity
        private val mFragment: PaymentDetailsFragment

        /**
         * Counts purchased items; a subscription is always 1, and in the cart path each entry with
         * item JSON adds one.
         */
        private var mItemCount: Int = 0
        /**
         * A readable product label built from the first item; it stays null if reading the items
         * failed, and that null is how the outcome is decided after an exception.
         */
        private var mItemNameToPrint: String? = null
        /**
         * Filled only for the "406" and "full" outcomes and shown as a toast.
         */
        private var mErrorMessage: String? = null
        /**
         * Item ids that are sent as ITEM_IDS and logged as the Facebook content id.
         */
        private val mItemsPurchased: JSONArray
        /**
         * Full item JSON objects, with package contents attached, that go into the pre-transaction
         * "items" field.
         */
        private val mItemsObj: JSONArray
        /**
         * Each HTTP call stores its response here, so the latest call's status decides the next
         * step.
         */
        private var res: HttpResponse? = null

        /**
         * Always sends the checkout-initiated event. With a payment method it also logs
         * add_payment_info, and sends the Segment purchase_initiated event when Segment is
         * enabled. The failure branches pass null, so only the first event goes out for them.
         */
        private fun trackInitiated(paymentMethod: String?) {
            val span: String? = mActivity.getSubscription()?.subscriptionRecurPeriod
            AnalyticsTracker.trackCheckoutInitiated(
                mActivity.getItems(), mActivity.mSessionUtility.getUserName(),
                mActivity.getPayableAmount().toString(), mFragment.mPromoCode,
                null, mActivity.getPurchaseType(), span,
                AnalyticsTracker.EventConstants.checkoutSource(), mActivity.getPurchaseSource()
            )
            if (paymentMethod != null) {
                val bundle: Bundle = Bundle()
                bundle.putString("currency", mActivity.getCurrencyCode())
                bundle.putParcelableArrayList("items", mActivity.getItems())
                bundle.putDouble("value", mActivity.getPayableAmount())
                bundle.putString("coupon", mFragment.mPromoCode)
                AnalyticsEventLogger.logEvent(mActivity, bundle, "add_payment_info")
                if (ApplicationLevel.getInstance().isSegmentEnabled()) {
                    Analytics.with(mActivity).track(
                        "purchase_initiated",
                        Properties().putValue("items", mActivity.getSegmentItems())
                            .putValue("paymentMethod", paymentMethod)
                    )
                }
            }
        }

        /**
         * Logs the initiated-checkout app event with the ids as a JSON string, the item count and
         * the payable amount. onPostExecute calls it before handling any result, so failures are
         * logged too.
         */
        private fun trackFacebookCheckout() {
            val fb = AppEventsLogger.newLogger(mActivity)
            val fbParams = Bundle()
            fbParams.putString("fb_content_id", mItemsPurchased.toString())
            fbParams.putString("fb_content_type", "Product")
            fbParams.putInt("fb_num_items", mItemCount)
            fbParams.putString("fb_currency", mActivity.getCurrencyCode())
            fb.logEvent("fb_mobile_initiated_checkout", mActivity.getPayableAmount(), fbParams)
        }

        /**
         * Runs three phases in order: build the items and the pre-transaction JSON, post the user
         * profile, then post the pre-transaction. The second request is made only when the profile
         * post returns 200, and the third response picks the result.
         */
        override fun doInBackground(vararg params: Void?): String {
            // This stays "false" unless the pre-transaction answers 406, because the other
            // statuses return directly.
            var returnVal = "false"
            val preTransaction: JSONObject = JSONObject()
            // One header map is shared: the package lookups use it while it is empty, the profile
            // post adds userData, and it is cleared before the pre-transaction headers are added.
            val extraHeaders: MutableMap<String, String> = HashMap()
            try {
                // build purchase items array
                if (mActivity.isSubscription()) {
                    // A subscription checkout always buys exactly the one book entity.
                    mItemCount = 1

                    // if a package, reparse and add modules
                    val book: BookEntity? = mActivity.getBookEntity()
                    val courseType: String? = book?.courseType
                    val isPackage: Boolean =
                        book != null && courseType != null && courseType.contains("package")
                    // A package subscription is sent with its courses fetched fresh and placed
                    // under "courses" in a copy of the stored book JSON.
                    if (isPackage) {
                        val res: HttpResponse? = HttpClient.get(
                            "/packages/" + mActivity.getBookEntity()
                                ?.bookId + "/courses", extraHeaders
                        )
                        this.res = res
                        // A missing response, a non-200 status, or a 200 whose body is a session
                        // or auth error text ends the checkout as "false" before anything is
                        // posted.
                        if (res == null || res.statusCode != 200) {
                            return "false" // error
                        }

                        if (res.response == "Session time out") {
                            return "false" // error
                        } else if (res.response == "Auth token do not match") {
                            return "false" // error
                        }

                        val coursesArray = JSONObject(res.response).getJSONArray("data")

                        // add modules to original obj
                        val packageObj =
                            JSONObject(mActivity.getBookEntity()?.bookJsonObject)
                        packageObj.put("courses", coursesArray)

                        mItemsObj.put(packageObj)
                    } else {
                        mItemsObj.put(JSONObject(mActivity.getBookEntity()?.bookJsonObject))
                    }
                    // The subscription id is recorded once, matching the fixed item count of 1.
                    mItemsPurchased.put(mActivity.getBookEntity()?.bookId)
                } else {
                    // In the cart path every entity must carry item JSON; one empty entry aborts
                    // the whole checkout with "false".
                    for (orderEntity in ShoppingCartFragment.getInstance().cartItems) {
                        if (orderEntity.itemJsonObject != null && orderEntity.itemJsonObject.length > 0) {
                            val type = orderEntity.itemType
                            // Any itemType containing "package" needs a lookup. usesPackageCourses
                            // picks between fetching books plus assessments and fetching courses.
                            val isPackage = type.contains("package")
                            if (isPackage) {
                                // This branch fetches the package's books and then its
                                // assessments, and attaches both to a copy of the stored item
                                // JSON.
                                if (!mActivity.mSessionUtility.usesPackageCourses()) {
                                    val res: HttpResponse? = HttpClient.get(
                                        "/packages/" + orderEntity.itemId
                                                + "/books", extraHeaders
                                    )
                                    this.res = res
                                    if (res == null) {
                                        return "false" // error
                                    }
                                    if (res.statusCode != 200) {
                                        return "false" // error
                                    }

                                    if (res.response == "Session time out") {
                                        return "false" // error
                                    } else if (res.response
                                            .toString() == "Auth token do not match"
                                    ) {
                                        return "false" // error
                                    }

                                    // use the fresh books arr
                                    val booksArray = JSONObject(res.response).getJSONArray("data")

                                    // add a fresh books arr to the original obj
                                    val packageObj: JSONObject = JSONObject(
                                        orderEntity.itemJsonObject
                                    )
                                    packageObj.put("books", booksArray)

                                    // The assessments request is checked only for its status code,
                                    // not for the session or auth texts.
                                    val assessmentRes: HttpResponse? = HttpClient.get(
                                        "/packages/" + orderEntity.itemId
                                                + "/assessments", extraHeaders
                                    )
                                    this.res = assessmentRes
                                    if (assessmentRes == null) {
                                        return "false" // error
                                    }
                                    if (assessmentRes.statusCode != 200) {
                                        return "false" // error
                                    }

                                    val assessmentsArray = JSONObject(
                                        assessmentRes.response
                                    ).getJSONArray("data")

                                    // add modules to original obj
                                    packageObj.put("assessments", assessmentsArray)
                                    mItemsObj.put(packageObj)

                                    mItemsPurchased.put(orderEntity.itemId)
                                } else {
                                    // get all courses of the package
                                    val res: HttpResponse? = HttpClient.get(
                                        "/packages/" + orderEntity.itemId
                                                + "/courses", extraHeaders
                                    )
                                    // This branch fetches the package's courses and attaches them
                                    // as "courses", the same as the subscription package path.
                                    this.res = res
                                    if (res == null) {
                                        return "false" // error
                                    }
                                    if (res.statusCode != 200) {
                                        return "false" // error
                                    }

                                    if (res.response == "Session time out") {
                                        return "false" // error
                                    } else if (res.response == "Auth token do not match") {
                                        return "false" // error
                                    }

                                    val coursesArray = JSONObject(res.response).getJSONArray("data")

                                    // add modules to original obj
                                    val packageObj: JSONObject = JSONObject(
                                        orderEntity.itemJsonObject
                                    )
                                    packageObj.put("courses", coursesArray)
                                    mItemsObj.put(packageObj)

                                    mItemsPurchased.put(orderEntity.itemId)
                                }
                            } else {
                                // not a package, put in directly
                                mItemsObj.put(JSONObject(orderEntity.itemJsonObject))

                                // Items that are not packages are sent with their stored JSON
                                // unchanged.
                                mItemsPurchased.put(orderEntity.itemId)
                            }
                            // Counts every cart entry that has JSON; for example, a package and
                            // two courses give 3.
                            mItemCount++
                        } else {
                            // An entity with null or empty item JSON stops the checkout here.
                            return "false"
                        }
                    }
                }

                // get product information from items json
                mItemNameToPrint = mFragment.buildProductInfo(mItemsObj)

                // Buyer email, phone and first name come from the billing address fragment's
                // userObj. When that fragment or its object is null, the value is null and
                // JSONObject.put leaves the key out.
                preTransaction.put(
                    "userEmail", mActivity.getBillingAddressFragment()?.userObj
                        ?.optString("userEmail", "")
                )
                preTransaction.put(
                    "userPhone", mActivity.getBillingAddressFragment()?.userObj
                        ?.optString("phone", "")
                )
                preTransaction.put(
                    "userName", mActivity.getBillingAddressFragment()?.userObj
                        ?.optString("fname", "")
                )
                // The order id was generated by the proceed tap that started this task.
                preTransaction.put("ORDERID", mFragment.mOrderId)

                // now add item array to tranx obj
                preTransaction.accumulate("items", mItemsObj)

                // These are fixed starting values for the pre-transaction record; no gateway has
                // run yet at this point.
                preTransaction.put("PAYMENTMODE", "NA")
                preTransaction.put("TXNID", "NA")
                preTransaction.put("RESPCODE", "123456")
                preTransaction.put("RESPMSG", "Initiated Payment")
                preTransaction.put("CHANNELID", "WAP")

                // A payable amount at or below zero, for example when credits exceed the price, is
                // sent as 0.0.
                if (mActivity.getPayableAmount() > 0) {
                    preTransaction.put("TXNAMOUNT", mActivity.getPayableAmount())
                } else {
                    preTransaction.put("TXNAMOUNT", 0.0)
                }

                preTransaction.put("paymentGateway", mActivity.getPaymentGateway())

                // The timestamp is taken when the task runs, not when the fragment was shown.
                val nowDate = Date()
                // SimpleDateFormat formats in the device's default locale and time zone, the hour
                // of the day 00-23.
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val mDate: String = sdf.format(nowDate)
                preTransaction.put("TXNDATE", mDate)
                preTransaction.put("orgId", ApplicationLevel.getInstance().getOrgId())
                preTransaction.put("userId", ApplicationLevel.getInstance().getUserId())
                // Always sent as false at this stage.
                preTransaction.put("isOrderProcessed", false)

                // Promo fields are added only when promo codes are enabled and a non-empty code is
                // held. totalWOPromo is set from the current payable amount, floored to "0.0" and
                // sent as a string.
                if (mActivity.isPromoCodeEnabled()) {
                    val len = mFragment.mPromoCode?.length ?: 0
                    if (len > 0) {
                        preTransaction.put("promocode", mFragment.mPromoCode)
                        preTransaction.put("promocodeId", mFragment.mPromoCodeId)
                        preTransaction.put(
                            "promoDiscount",
                            mActivity.getPromoDiscount().toString()
                        )
                        val chargeable: Double = mActivity.getPayableAmount()
                        preTransaction.put(
                            "totalWOPromo",
                            if (chargeable > 0) chargeable.toString() else "0.0"
                        )
                    }
                }

                // Credit fields are added only when the switch is on and the wallet has positive
                // credits.
                if (mFragment.binding.toggleSwitch.isChecked) {
                    val credits = mFragment.mWallet?.creditsValue ?: 0.0
                    if (credits > 0) {
                        preTransaction.put("creditsUsed", mFragment.mWallet?.creditsApplicable)
                        preTransaction.put("creditsValue", mFragment.mWallet?.creditsValue)
                    }
                }

                if (mActivity.getCountryCode() != null) {
                    preTransaction.put("countryCode", mActivity.getCountryCode())
                }

                if (mActivity.getCurrencyCode() != null) {
                    preTransaction.put("currencyCode", mActivity.getCurrencyCode())
                }

                // affiliate code is sent while it is lifelong or not yet expired
                val affiliateJsonStr = mActivity.mSessionUtility.getAffiliateJson()
                // days defaults to 1 and diff is whole hours since timeStamp. With days 2, a stamp
                // 50 hours old gives 50 ≥ 48, so the stored code is cleared and not sent; at 47
                // hours it is still sent.
                if (affiliateJsonStr.isNotEmpty()) {
                    val affiliateJson = JSONObject(affiliateJsonStr)
                    if (affiliateJson.has("type") &&
                        affiliateJson.getString("type").equals("lifelong", true)
                    ) {
                        val affCode = affiliateJson.getString("affCode")
                        preTransaction.put("affiliateCode", affCode)
                    } else {
                        val days = affiliateJson.optInt("days", 1)
                        val diff =
                            (System.currentTimeMillis() - affiliateJson.getLong("timeStamp")) / (1000 * 60 * 60)
                        if (diff >= days * 24) {
                            mActivity.mSessionUtility.clearAffiliateJson()
                        } else {
                            val affCode = affiliateJson.getString("affCode")
                            preTransaction.put("affiliateCode", affCode)
                        }
                    }
                }

                // email is null only when the fragment or userObj is null, and then place of
                // supply is skipped. Writing optString's result back stores an empty string when
                // gstState was absent, so the profile posted next always has that key.
                val email = mActivity.getBillingAddressFragment()?.userObj
                    ?.optString("userEmail", "")
                if (email != null) {
                    val gstState = mActivity.getBillingAddressFragment()?.userObj
                        ?.optString("gstState")
                    preTransaction.put("placeOfSupply", gstState)
                    mActivity.getBillingAddressFragment()?.userObj
                        ?.put(
                            "gstState",
                            mActivity.getBillingAddressFragment()?.userObj?.optString("gstState")
                        )
                }
                // GST invoice details are sent only when the organisation setting is on and the
                // GST checkbox is ticked, as a JSON object serialised to a string.
                if (mActivity.mSessionUtility.isSettingEnabled("invoiceUserGSTSupport")) {
                    if (mActivity.getBillingAddressFragment()?.binding?.cbGst?.isChecked == true) {
                        val gstDetailsObj = JSONObject()
                        gstDetailsObj.put(
                            "gstin", mActivity.getBillingAddressFragment()?.binding
                                ?.edtGstin?.text.toString()
                        )
                        gstDetailsObj.put(
                            "gstcompany",
                            mActivity.getBillingAddressFragment()?.binding
                                ?.edtCompanyName?.text.toString()
                        )
                        gstDetailsObj.put(
                            "gstaddress",
                            mActivity.getBillingAddressFragment()?.binding
                                ?.edtCompanyAddress?.text.toString()
                        )
                        preTransaction.put("userGSTDetails", gstDetailsObj.toString())
                    }
                }
            } catch (e: Exception) {
                // Because the items are read before anything else is put, a later failure (such as
                // bad affiliate JSON) still lets checkout continue with the fields put so far.
                e.printStackTrace()
                // An order whose items could not be read is not posted.
                if (mItemNameToPrint == null) return "false"
            }

            // update the user profile
            try {
                // The profile is posted with checkout set to true in the userData header; a null
                // userObj is sent as the text "null".
                val userObj: JSONObject? =
                    if (mActivity.getBillingAddressFragment() != null) mActivity.getBillingAddressFragment()
                        ?.userObj else null
                userObj?.put("checkout", true)
                extraHeaders["userData"] = userObj.toString()
                // This response replaces res, and its status decides whether the pre-transaction
                // is posted at all.
                this@CheckoutTask.res = HttpClient.post(
                    "/users/"
                            + mActivity.mApp.getUserId()
                            + "/profile", extraHeaders
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // call pretransactions API
            if (this@CheckoutTask.res!!.statusCode == 200) {
                // Resetting res before the post means that an IllegalStateException or IOException
                // caught below leaves the default code, so the task falls through to "false".
                this@CheckoutTask.res = HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)

                // Clearing the map drops userData and the lookup headers, so only the
                // pre-transaction headers below are sent.
                extraHeaders.clear()

                if (mActivity.isSubscription()) {
                    // Sent for every subscription; whether recurring billing is allowed is decided
                    // later, in startGateway.
                    extraHeaders["allowSub"] = "true"
                }

                extraHeaders["transaction"] = preTransaction.toString()
                if (mActivity.getSubscription() != null) {
                    // Membership orders also carry the recur period as the plan, or an empty
                    // string when it has none.
                    extraHeaders["type"] = "membership"
                    extraHeaders["plan"] = mActivity.getSubscription()!!.subscriptionRecurPeriod ?: ""
                }
                extraHeaders["apiVersion"] = "2"
                try {
                    this@CheckoutTask.res =
                        HttpClient.post("/pretransactions", extraHeaders)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                // A 200 whose JSON body has response false becomes "full" with the server message.
                // A body without "{" or one that fails to parse counts as success.
                if (this@CheckoutTask.res!!.statusCode == 200) {
                    try {
                        val res: String = this@CheckoutTask.res!!.response
                        if (res.contains("{")) {
                            val resJson: JSONObject = JSONObject(res)
                            if (!resJson.getBoolean("response")) {
                                mErrorMessage = resJson.getString("message")
                                return "full"
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    return "true"
                } else if (this@CheckoutTask.res!!.statusCode == 406) {
                    // For 406 the raw body is used as the message, and the task goes on to return
                    // returnVal.
                    mErrorMessage = this@CheckoutTask.res!!.response
                    returnVal = "406"
                } else if (this@CheckoutTask.res!!.statusCode == 409) {
                    // A 409 conflict is handed to AppUtils.onOrderConflict in onPostExecute.
                    return "conflict"
                }
            }

            // Any other pre-transaction status, or a non-200 profile post, ends here as "false".
            return returnVal
        }

        /**
         * Runs on the main thread; it hides the progress bar and logs the Facebook event before
         * branching on the result.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            mFragment.binding.progressBar.visibility = View.GONE

            trackFacebookCheckout()

            when (result) {
                "true" -> {
                    // A free-trial subscription still goes through a gateway at zero cost. Any
                    // other order with nothing left to pay is completed here without one.
                    val isFree = mActivity.isSubscription() && mActivity.getBookEntity()
                        ?.isFreeTrial == true

                    if (isFree || mActivity.getPayableAmount() > 0) {
                        try {
                            // The analytics label lists coins when the switch is on with positive
                            // credits, and the promo when one was applied. The gateway is always
                            // part of it on this branch.
                            var paymentMethod: String = ""
                            if (mFragment.binding.toggleSwitch.isChecked && (mFragment.mWallet?.creditsValue
                                    ?: 0.0) > 0.0 && mFragment.mPromoApplied
                            ) {
                                paymentMethod =
                                    "Coins, Payment Gateway, Promo code-${mFragment.mPromoCode}"
                            } else if (mFragment.mPromoApplied) {
                                paymentMethod =
                                    "Payment Gateway, Promo code-${mFragment.mPromoCode}"
                            } else if (mFragment.binding.toggleSwitch.isChecked && (mFragment.mWallet?.creditsValue
                                    ?: 0.0) > 0.0
                            ) {
                                paymentMethod =
                                    "Coins, Payment Gateway"
                            } else {
                                paymentMethod =
                                    "Payment Gateway"
                            }
                            trackInitiated(paymentMethod)
                            // mItemNameToPrint is non-null here, because "true" is only reached
                            // after the items were read.
                            mFragment.startGateway(
                                mItemNameToPrint!!, mItemCount,
                                mItemsPurchased
                            )
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
                        // On this branch the promo and credits cover the whole price, so the
                        // success screen is opened directly.
                        var paymentMethod: String = ""
                        if (mFragment.binding.toggleSwitch.isChecked && (mFragment.mWallet?.creditsValue
                                ?: 0.0) > 0.0 && mFragment.mPromoApplied
                        ) {
                            paymentMethod =
                                "Coins, Promo code-${mFragment.mPromoCode}"
                        } else if (mFragment.mPromoApplied) {
                            paymentMethod =
                                "Promo code-${mFragment.mPromoCode}"
                        } else {
                            // The fallback label here is "Coins".
                            paymentMethod = "Coins"
                        }
                        trackInitiated(paymentMethod)
                        val email: String = mActivity.getBillingAddressFragment()?.userObj
                            ?.optString("userEmail", "") ?: ""
                        val firstName =
                            mActivity.getBillingAddressFragment()?.userObj
                                ?.optString("fname", "") ?: ""
                        // The success text is formatted with the currency symbol.
                        val message: String = ApplicationLevel.getInstance().getSpStringFormatted(
                            R.string.payment_success_msg2,
                            "payment_success_msg2",
                            mActivity.getCurrencySymbol()
                        )
                        // PostPaymentActivity receives the same order, promo, item and buyer
                        // details that a gateway would otherwise get.
                        val intent: Intent = Intent(
                            mActivity,
                            PostPaymentActivity::class.java
                        )
                        intent.putExtra("ORDER_ID", mFragment.mOrderId)
                        intent.putExtra("RESPONSE", "success")
                        intent.putExtra("MESSAGE", message)
                        intent.putExtra("PROMO_CODE", mFragment.mPromoCode)
                        intent.putExtra("PROMO_CODE_ID", mFragment.mPromoCodeId)
                        intent.putExtra(
                            "PROMO_DISCOUNT",
                            mActivity.getPromoDiscount()
                        )
                        intent.putExtra(
                            "ITEMS",
                            mActivity.getItems()
                        )

                        val chargeable: Double = mActivity.getPayableAmount()
                        // SUB_TOTAL is the symbol joined to the raw double, with no formatPrice;
                        // for example, "$" and 250.0 give "$250.0".
                        if (chargeable > 0) {
                            intent.putExtra(
                                "TOTAL_PAYABLE_AMOUNT",
                                chargeable
                            )

                            intent.putExtra(
                                "SUB_TOTAL", """${mActivity.getCurrencySymbol()}${chargeable}"""
                            )
                        } else {
                            intent.putExtra("TOTAL_PAYABLE_AMOUNT", 0.0)

                            intent.putExtra("SUB_TOTAL", "${mActivity.getCurrencySymbol()}0")
                        }

                        intent.putExtra("EMAIL_ID", email)
                        intent.putExtra("FIRST_NAME", firstName)
                        intent.putExtra(
                            "PHONE_NUMBER", mActivity.getBillingAddressFragment()?.userObj
                                ?.optString("phone", "")
                        )
                        intent.putExtra(
                            "PAYMENT_GATEWAY",
                            mActivity.getPaymentGateway()
                        )
                        mActivity.startActivity(intent)
                        // The billing activity is finished so that going back does not return to a
                        // completed order.
                        mActivity.finish()
                    }
                }
                "406" -> {
                    // A 406 keeps the activity open after telling it about the failure, so the
                    // user can try again.
                    Toaster.show(mErrorMessage)
                    mActivity.onPreTransactionFailed(mErrorMessage)
                    trackInitiated(null)
                }
                "full" -> {
                    // A "full" answer tells the activity about the failure and then closes it.
                    Toaster.show(mErrorMessage)
                    mActivity.onPreTransactionFailed(mErrorMessage)
                    trackInitiated(null)
                    mActivity.finish()
                }
                "conflict" -> {
                    // Shows the generic error, reports it to the activity, and then runs the
                    // shared order-conflict handling.
                    Toaster.show(ApplicationLevel.getInstance()
                            .getSpString(
                                R.string.somethingwentwrong,
                                "somethingwentwrong"
                            ))
                    mActivity.onPreTransactionFailed(mActivity.mApp.getSpString(
                            R.string.somethingwentwrong, "somethingwentwrong"
                        ))
                    trackInitiated(null)
                    AppUtils.onOrderConflict(mActivity)
                }
                else -> {
                    // "false" and any other result show the generic error and close the activity.
                    Toaster.show(ApplicationLevel.getInstance()
                            .getSpString(
                                R.string.somethingwentwrong,
                                "somethingwentwrong"
                            ))
                    mActivity.finish()
                }
            }

            // The promo code is cleared after every outcome. A later checkout sends no promo
            // fields unless a code is applied again, so the summary the user comes back to drops
            // the code as Remove does.
            mFragment.mPromoCode = ""
            // The isFinishing check skips view work on a closing screen. removePromo resets the
            // promo amounts and fetchApplicablePromos reloads the promo list and the wallet.
            if (mFragment.mAppliedPromo?.valid == true && !mActivity.isFinishing) {
                mFragment.removePromo()
                mFragment.fetchApplicablePromos()
            }
        }

        /**
         * Runs on the main thread before doInBackground and shows the progress bar.
         */
        override fun onPreExecute() {
            mFragment.binding.progressBar.visibility = View.VISIBLE
        }

        /**
         * res starts as a response with the default code until the first request replaces it.
         */
        init {
            mActivity = activity
            mFragment = fragment

            mItemCount = 0
            mItemsObj = JSONArray()
            mItemsPurchased = JSONArray()
            res = HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)
        }
    }

    /**
     * Builds a short product label: the first item's title with every character other than
     * letters, digits and spaces removed, cut to 90 characters, plus a count of the other items.
     * For example, "C++ Basics!" in a 3-item order gives "C Basics + 2". An empty array throws
     * JSONException, which doInBackground catches.
     */
    private fun buildProductInfo(itemsJson: JSONArray): String {
        val builder: StringBuilder = StringBuilder()

        val itemName: String = itemsJson
            .getJSONObject(0).getString("title")

        val regex: String = "[^A-Za-z0-9 ]"

        var itemNameRe: String = Regex(regex).replace(itemName, "")
        val itemNameLen: Int = itemNameRe.length
        if (itemNameLen > 90) itemNameRe = itemNameRe.substring(0, 90)

        builder.append(itemNameRe)

        // A title that strips to blank is replaced by a fixed label, and no item count is added.
        if (builder.toString().trim { it <= ' ' }.isEmpty()) {
            builder.append("Online Course Payment")
        } else {
            if (itemsJson.length() > 1) builder.append(" + " + (itemsJson.length() - 1))
        }

        return builder.toString()
    }

    /**
     * The totals are refreshed first. A subscription then shows its per-subscription price, setup
     * fee and trial days, while any other order loads promos and credits.
     */
    private fun setupPriceViews() {
        refreshPriceLabels()
        if (activity.isSubscription()) {
            val sub = mApp.getSpString(
                R.string.each_subscription,
                "each_subscription"
            )
            binding.subTotalLabel.text = sub
            try {
                // The price string is parsed with the default locale's NumberFormat; in an English
                // locale "1,299.00" gives 1299.0. A ParseException leaves the labels as they were.
                val total: String = NumberFormat.getInstance()
                    .parse(activity.getBookEntity()?.price)
                    .toDouble().toString()
                binding.subTotalText.text =
                    ("" + activity.getCurrencySymbol()
                        + AppUtils.formatPrice(total.toDouble()))
                if (activity.getBookEntity()
                        ?.setupFee != null
                ) {
                    // A positive setup fee reuses the discount row for its label and amount.
                    val setupFee = NumberFormat.getInstance().parse(
                        activity.getBookEntity()?.setupFee)
                        .toDouble()
                    if (setupFee > 0) {
                        binding.discountLabel.text = mApp.getSpString(R.string.set_up_fee_label, "set_up_fee_label")
                        binding.discountText.text = "" + activity
                            .getCurrencySymbol() + AppUtils.formatPrice(setupFee)
                        binding.discountLayout.visibility = View.VISIBLE
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // A free trial shows its trial days in the credits row with the switch hidden, so
            // credits cannot be toggled.
            if (activity.getBookEntity()
                    ?.isFreeTrial == true
            ) {
                binding.toggleSwitch.text = mApp.getSpString(
                        R.string.trial_days,
                        "trial_days"
                    )
                binding.creditsValueText.text = activity.getBookEntity()?.trialDays
                    .toString()
                binding.toggleSwitch.visibility = View.GONE
                binding.creditsLayout.visibility = View.VISIBLE
            }
            binding.subTotalLayout.visibility = View.VISIBLE
        } else {
            // promo code and credits
            fetchApplicablePromos()
        }
    }

    /**
     * Opens the promo sheet with the applicable codes loaded so far and the current payable
     * amount. applyPromoCode is the call that dismisses it.
     */
    private fun openPromoSheet() {
        Log.d(tag, "openChooseAttachmentDialog: ")
        val model = PromoCodeModel(
            null, null,
            applicablePromoCodes, null
        )
        mPromoSheet = PromoCodeBottomSheetFragment.create(
            model,
            activity.getPayableAmount()
        )
        mPromoSheet?.show(
            activity.supportFragmentManager,
            "tag_sheet_transaction_fragment"
        )
    }

    /**
     * Clears every promo field and view. It sets the activity's payable amount to 0.0 before
     * calling onPromoRemoved, then redraws the totals from whatever amount the activity holds
     * afterwards.
     */
    private fun removePromo() {
        mPromoCode = ""
        mPromoCodeId = ""
        activity.setPromoDiscount(0.0)

        mAppliedPromo = null
        binding.appliedPromoCodeText.text = ""
        binding.removePromoButton.visibility = View.GONE
        binding.promoDiscountText.visibility = View.GONE
        binding.applyPromoButton.visibility = View.VISIBLE
        binding.discountText.text = "" + activity
            .getCurrencySymbol() + AppUtils.formatPrice(activity.getPromoDiscount())
        binding.discountLayout.visibility = View.GONE
        activity.setPayableAmount(0.0)

        activity.onPromoRemoved()

        refreshPriceLabels()
    }

    /**
     * Zeroes the credits and sets monetaryValue to 1.0; when mWallet is null there is nothing to
     * change.
     */
    private fun zeroWalletCredits() {
        mWallet?.creditsApplicable =0.0
        mWallet?.creditsValue =0.0
        mWallet?.monetaryValue =1.0
    }

    /**
     * Shows the applied code and its discount as a negative amount, for example "-$50".
     */
    private fun updatePromoViews() {
        binding.removePromoButton.visibility = View.VISIBLE
        binding.promoDiscountText.visibility = View.VISIBLE
        binding.applyPromoButton.visibility = View.GONE
        binding.appliedPromoCodeText.text = mAppliedPromo?.code
        val promoDiscount: String =
            "-${activity.getCurrencySymbol()}${Toaster.formatAmount(mAppliedPromo?.discount)}"
        binding.promoDiscountText.text = promoDiscount
    }

    /**
     * The remove button also refetches promos and credits, because removePromo reset the payable
     * amount.
     */
    private fun bindClickListeners() {
        // show clickable promo code
        binding.applyPromoButton.setOnClickListener { view: View? ->
            // open dialog that contains promo codes bottom sheet
            openPromoSheet()
        }

        // clear entered promo code
        binding.removePromoButton.setOnClickListener { view: View? ->
            removePromo()
            // re-fetch amt and promocodes
            fetchApplicablePromos()
        }

        // for subs
        binding.subscriptionButton.setOnClickListener { view: View? ->
            activity.onSubscriptionButtonClicked()
        }
    }

    /**
     * Recomputes the charges, then shows the total as payable plus charges when both are positive;
     * for example, 800 plus 8 shows 808. A payable amount at or below zero shows the symbol
     * followed by "0". If the calculation throws, the previous mPgCharges is kept.
     */
    private fun refreshPriceLabels() {
        try {
            mPgCharges = calcPgCharges()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (mPgCharges > 0) {
            if (activity.getPayableAmount() > 0) {
                binding.totalPayableText.text = "" + activity
                    .getCurrencySymbol() + AppUtils.formatPrice(activity.getPayableAmount() + mPgCharges)
                binding.pgChargesText.text = "" + activity
                    .getCurrencySymbol() + AppUtils.formatPrice(mPgCharges)
                binding.pgChargesLayout.visibility = View.VISIBLE
                binding.subTotalText.text = "" + activity
                    .getCurrencySymbol() + AppUtils.formatPrice(activity.getSubTotal())
                binding.subTotalLayout.visibility = View.VISIBLE
            } else {
                binding.totalPayableText.text = "" + activity
                    .getCurrencySymbol() + "0"
                binding.pgChargesLayout.visibility = View.GONE
            }
        } else {
            binding.pgChargesLayout.visibility = View.GONE
            if (activity.getPayableAmount() > 0) {
                binding.totalPayableText.text = "" + activity
                    .getCurrencySymbol() + AppUtils.formatPrice(activity.getPayableAmount())
            } else {
                binding.totalPayableText.text = "" + activity
                    .getCurrencySymbol() + "0"
            }
        }
    }

    /**
     * The switch moves the wallet's credit value in and out of the payable amount; with 100 in
     * credits and 500 payable, turning it on gives 400 and turning it off gives 500 again. Setting
     * isChecked in code also fires this listener.
     */
    private fun bindCreditsListeners() {
        // Credits
        binding.toggleSwitch.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                val credits = mWallet?.creditsValue ?: 0.0
                if (isChecked) {
                    activity.setPayableAmount(activity.getPayableAmount() - credits)
                } else {
                    activity.setPayableAmount(activity.getPayableAmount() + credits)
                }
                refreshPriceLabels()
            }
        })

        // Each tap makes a new order id and starts a separate CheckoutTask.
        binding.proceedButton.setOnClickListener {
            mOrderId = AppUtils.generateOrderId()
            // do pretxn and items obj calls and then proceed to payments
            CheckoutTask(activity, this).execute()
        }
    }

    /**
     * Maps the activity's gateway name to a payment activity. Names are matched ignoring case,
     * except "payumoney", which must match exactly. A null or empty name returns null silently,
     * while an unknown name shows an alert and then returns null.
     */
    private fun buildGatewayIntent(): Intent? {
        val gateway = activity.getPaymentGateway() ?: return null
        if (gateway.isEmpty()) return null
        return when {
            gateway == "payumoney" || gateway.equals("payubiz", true) ->
                Intent(activity, PayuActivity::class.java)
            gateway.equals("payuza", true) ->
                Intent(activity, PayuZaActivity::class.java)
            gateway.equals("razorpay", true) ->
                Intent(activity, RazorPayActivity::class.java)
            gateway.equals("cashfree", true) ->
                Intent(activity, CashfreeActivity::class.java)
            gateway.equals("paytm", true) ->
                Intent(activity, PaytmActivity::class.java)
            gateway.equals("instamojo", true) ->
                Intent(activity, InstamojoPayActivity::class.java)
            gateway.equals("paypal", true) ->
                Intent(activity, PayPalActivity::class.java)
            gateway.equals("traknpay", true) ->
                Intent(activity, TrackAndPayActivity::class.java)
            gateway.equals("paystack", true) ->
                Intent(activity, PayStackActivity::class.java)
            gateway.equals("stripe", true) ->
                Intent(activity, StripeActivity::class.java)
            gateway.equals("xendit", true) ->
                Intent(activity, XenditActivity::class.java)
            gateway.equals("shurjopay", true) ->
                Intent(activity, ShurjoPayActivity::class.java)
            gateway.equals("esewa", true) ->
                Intent(activity, EsevaActivity::class.java)
            gateway.equals("fedapay", true) ->
                Intent(activity, FedaPayActivity::class.java)
            gateway.equals("sslcommerz", true) ->
                Intent(activity, SslCommerzActivity::class.java)
            gateway.equals("ccavenue", true) ||
                gateway.equals("ccavenueuae", true) -> {
                // The country code extra is added only when the activity has one.
                Intent(activity, CcAvenueActivity::class.java).apply {
                    activity.getCountryCode()?.let { putExtra("COUNTRY_CODE", it) }
                }
            }
            else -> {
                AppUtils.showAlertDialog(
                    activity,
                    mApp.getSpString(R.string.error, "error"),
                    mApp.getSpString(
                        R.string.payment_gateway_support_alert,
                        "payment_gateway_support_alert"
                    )
                )
                return null
            }
        }
    }

    /**
     * Launches the gateway with the order, buyer, amount and item extras; when no intent can be
     * built it returns without launching anything.
     */
    private fun startGateway(productInfo: String, itemCount: Int, itemIds: JSONArray) {
        val email: String = activity.getBillingAddressFragment()?.userObj
            ?.optString("userEmail", "") ?: ""
        val name: String = activity.getBillingAddressFragment()?.userObj
            ?.optString("fname", "") ?: ""
        val intent = buildGatewayIntent() ?: return

        intent.putExtra("ORDER_ID", mOrderId)
        intent.putExtra("EMAIL_ID", email)
        intent.putExtra("NAME", name)
        intent.putExtra(
            "PHONE_NUMBER", activity.getBillingAddressFragment()?.userObj
                ?.optString("phone", "")
        )
        intent.putExtra("PROMO_CODE", mPromoCode)
        intent.putExtra("PROMO_CODE_ID", mPromoCodeId)
        intent.putExtra("TOTAL_PAYABLE_AMOUNT", activity.getPayableAmount())
        intent.putExtra("PROMO_DISCOUNT", activity.getPromoDiscount())
        intent.putExtra("CURRENCY_SYMBOL", activity.getCurrencySymbol())
        intent.putExtra("currency_code", activity.getCurrencyCode())
        intent.putExtra("ITEM_COUNT", itemCount)
        intent.putExtra("ITEM_IDS", itemIds.toString())
        intent.putExtra("ITEMS", activity.getItems())
        intent.putExtra("PRODUCT_INFO", productInfo)
        intent.putExtra(ArgumentKeys.subscriptionKey, activity.getSubscription())
        // optString gives an empty string for a missing key, so STATE is added whenever userObj
        // exists, even if it is empty.
        if (activity.getBillingAddressFragment()?.userObj?.optString("gstState") != null) {
            intent.putExtra(
                "STATE",
                activity.getBillingAddressFragment()?.userObj?.optString("gstState")
            )
        }
        // Recurring billing is offered only for subscriptions whose recurrence the activity has
        // not disabled.
        if (activity.isSubscription() && !activity.isRecurringDisabled()) {
            intent.putExtra("ALLOW_SUB", true)
        }
        // PG_CHARGES uses the cached value from the last refreshPriceLabels call.
        if (activity.isPgChargesEnabled() && mPgCharges > 0) {
            intent.putExtra("PG_CHARGES", mPgCharges)
        }
        activity.startActivity(intent)
    }

    /**
     * Public so that the promo sheet's choice can reach it; the code is stored before the task
     * starts because the redeem URL is built from mPromoCode.
     */
    fun applyPromoCode(code: String?) {
        mPromoSheet?.dismiss()
        this.mPromoCode = code
        // This anonymous task captures the fragment, reads it and writes its fields from the
        // background thread.
        object : AsyncTask<Void?, Void?, String>() {
            var returnStr: String = ""

            override fun onPreExecute() {
                super.onPreExecute()
                binding.progressBar.visibility = View.VISIBLE
            }

            /**
             * Rebuilds the cart items, redeems the code against the undiscounted subtotal, and on
             * a valid answer sets the new payable amount and discount, then reloads credits for
             * the discounted amount. The returned text is the toast shown on failure.
             */
            override fun doInBackground(vararg params: Void?): String {
                val extraHeaders = HashMap<String, String>()
                var res: HttpResponse
                val itemsArr: JSONArray = JSONArray()
                try {
                    val cartItems = activity.getCartFragment()?.cartItems
                    if (cartItems != null) {
                        for (orderEntity: ShoppingCartOrderEntity in cartItems) {
                            // Only an itemType of exactly "packages" is expanded here, with its
                            // books and assessments; every other item is sent as stored.
                            if (orderEntity.itemType == "packages") {
                                res = HttpClient.get(
                                    "/packages/" + orderEntity.itemId
                                            + "/books", extraHeaders
                                )
                                // A non-200 answer, or a session or auth error text, ends the task
                                // with "false", which is then shown as the toast.
                                if (res.statusCode == 200) {
                                    if (res.response.toString() == "Session time out") {
                                        return "false" // error
                                    } else if (res.response.toString() == "Auth token do not match") {
                                        return "false" // error
                                    }

                                    // use the fresh books arr
                                    val booksArray = JSONObject(res.response).getJSONArray("data")

                                    // add a fresh books arr to the original obj
                                    val packageObj: JSONObject = JSONObject(
                                        orderEntity.itemJsonObject
                                    )
                                    packageObj.put("books", booksArray)

                                    val assessmentRes: HttpResponse =
                                        HttpClient.get(
                                            "/packages/" + orderEntity.itemId
                                                    + "/assessments", extraHeaders
                                        )
                                    if (assessmentRes.statusCode == 200) {
                                        val assessmentsArray = JSONObject(
                                            assessmentRes.response
                                        ).getJSONArray("data")

                                        // add modules to original obj
                                        packageObj.put("assessments", assessmentsArray)
                                        itemsArr.put(packageObj)
                                    } else {
                                        return "false"
                                    }
                                } else {
                                    return "false"
                                }
                            } else {
                                // for book
                                itemsArr.put(JSONObject(orderEntity.itemJsonObject))
                            }
                        }
                    }

                    val itemsJson: String = itemsArr.toString()

                    // build body
                    extraHeaders["itemsData"] = itemsJson
                    // The redeem request is given the subtotal before any promo or credits.
                    extraHeaders["amount"] = activity.getSubTotal().toString()
                    // A null currency code throws here; the catch below then returns an empty
                    // message and leaves mPromoApplied unchanged.
                    extraHeaders["currencyCode"] = activity.getCurrencyCode()!!
                    if (activity.getCountryCode() != null) {
                        extraHeaders["countryCode"] = activity.getCountryCode()!!
                    }
                    res = HttpClient.post("promocodes/" + mPromoCode + "/redeem", extraHeaders)
                    if (res.statusCode == 200) {
                        val gson = Gson()
                        // The whole redeem body is parsed by Gson into AppliedPromoCode, and its
                        // valid flag decides the branch below.
                        mAppliedPromo =
                            gson.fromJson(res.response.toString(), AppliedPromoCode::class.java)

                        // check if valid or invalid
                        if (mAppliedPromo?.valid == true) {
                            mPromoCodeId = mAppliedPromo?.id
                            // The server's total becomes the payable amount; for example, a
                            // subtotal of 1000 with a discount of 200 gives 800.
                            activity.setPayableAmount(mAppliedPromo?.total ?: 0.0)
                            activity
                                .setPromoDiscount(mAppliedPromo?.discount ?: 0.0)

                            mPromoApplied = true
                            returnStr =
                                mApp.getSpString(R.string.promoapplied, "promoapplied")

                            // Credits are reloaded for the discounted amount only while something
                            // is left to pay; otherwise, or when that request fails or returns
                            // nothing, the wallet is zeroed.
                            if (activity.getPayableAmount() > 0) {
                                // fetch applicable credits for the discounted amount
                                extraHeaders.clear()
                                extraHeaders["amount"] =
                                    activity.getPayableAmount().toString()
                                extraHeaders["items"] = itemsArr.toString()
                                extraHeaders["currencyCode"] = activity
                                    .getCurrencyCode()!!
                                if (activity.getCountryCode() != null)
                                    extraHeaders["countryCode"] = activity
                                        .getCountryCode()!!

                                res = HttpClient
                                    .get("transactions/credits/applicable/get", extraHeaders)
                                if (res.statusCode == 200) {
                                    if (!res.response.isNullOrEmpty()) {
                                        mWallet = gson.fromJson(
                                            res.response.toString(), Wallet::class.java
                                        )
                                    } else {
                                        zeroWalletCredits()
                                    }
                                } else {
                                    zeroWalletCredits()
                                }
                            } else {
                                zeroWalletCredits()
                            }
                        } else {
                            // A refused code shows the server's "error" text, or the generic
                            // message when that key is absent.
                            mPromoApplied = false
                            returnStr = JSONObject(res.response.toString()).optString(
                                "error",
                                mApp.getSpString(R.string.somethingwentwrong, "somethingwentwrong")
                            )
                        }
                    } else {
                        mPromoApplied = false
                        returnStr = mApp.getSpString(R.string.somethingwentwrong, "somethingwentwrong")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return returnStr
            }

            /**
             * Runs on the main thread and redraws the promo and credit views from the state the
             * background step left.
             */
            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                binding.progressBar.visibility = View.GONE

                if (mPromoApplied) {
                    updatePromoViews()

                    binding.subTotalText.text = "" + activity
                        .getCurrencySymbol() + AppUtils.formatPrice(activity.getSubTotal())
                    binding.discountText.text = "" + activity
                        .getCurrencySymbol() + AppUtils.formatPrice(activity.getPromoDiscount())
                    binding.subTotalLayout.visibility = View.VISIBLE

                    // show credits only if credits value > 0
                    val credits = mWallet?.creditsValue ?: 0.0
                    if (credits > 0) {
                        // The server total does not include credits, so they are taken off again
                        // while the switch is on; for example, 800 with 100 in credits gives 700.
                        if (binding.toggleSwitch.isChecked) {
                            activity.setPayableAmount(
                                activity.getPayableAmount()
                                        - (mWallet?.creditsValue ?: 0.0)
                            )
                            binding.creditsValueText.text = "" + activity
                                .getCurrencySymbol() + mWallet?.creditsValue
                        }
                        // creditsApplicable is cut to a whole number for the label, so 150.7 shows
                        // as 150.
                        binding.toggleSwitch.text = mApp.getSpStringFormatted(
                            R.string.credits_applicable, "credits_applicable",
                            mWallet?.creditsApplicable?.toLong(),
                            activity.getCreditsLabel()
                        )
                        binding.creditRemarkText.text = mApp.getSpStringFormatted(
                            R.string.credit_remark, "credit_remark",
                            activity.getCreditsLabel(), activity
                                .getCurrencySymbol(), mWallet?.monetaryValue
                        )
                        binding.creditRemarkText.visibility = View.VISIBLE
                        binding.creditsLayout.visibility = View.VISIBLE
                        binding.subTotalText.text = "" + activity
                            .getCurrencySymbol() + AppUtils.formatPrice(activity.getSubTotal())
                        binding.subTotalLayout.visibility = View.VISIBLE
                    } else {
                        binding.creditsLayout.visibility = View.GONE
                        binding.creditRemarkText.visibility = View.GONE
                    }

                    // show the credits discounted price
                    refreshPriceLabels()
                } else {
                    // A code the server refused is not held for the order.
                    mPromoCode = ""
                    // The toast shows whatever message the background step returned, which may be
                    // empty.
                    Toaster.show(result)
                }
            }
        }.execute(null as Void?, null as Void?, null)
    }

    /**
     * Runs on the thread pool instead of the default serial executor, so it does not wait behind
     * other AsyncTasks.
     */
    private fun fetchApplicablePromos() {
        // check applicable promocodes
        ApplicablePromosTask(activity, this)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Loads the applicable promo codes and then the wallet credits for the current cart, and shows
     * the promo and credit sections from the result.
     */
    class ApplicablePromosTask(
        activity: BillingDetailsActivity,
        fragment: PaymentDetailsFragment
    ) :
        AsyncTask<Void?, Void?, String>() {
        private val mActivity: BillingDetailsActivity
        private val mFragment: PaymentDetailsFragment

        override fun onPreExecute() {
            super.onPreExecute()
            mFragment.binding.progressBar.visibility = View.VISIBLE
        }

        /**
         * Any cart entry without JSON returns "false" before any request is made. The promo list
         * and the credits are then requested with the same headers.
         */
        override fun doInBackground(vararg voids: Void?): String {
            var res: HttpResponse? = HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)
            val headers: MutableMap<String, String> = HashMap()
            val itemsArr: JSONArray = JSONArray()
            try {
                // The cart is read from ShoppingCartFragment.getInstance() here, while
                // calcPgCharges and the redeem task use activity.getCartFragment().
                for (orderEntity: ShoppingCartOrderEntity in ShoppingCartFragment.getInstance().cartItems) {
                    if (orderEntity.itemJsonObject != null && orderEntity.itemJsonObject.length > 0) {
                        itemsArr.put(JSONObject(orderEntity.itemJsonObject))
                    } else {
                        return "false"
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // add headers
            headers["amount"] = mActivity.getSubTotal().toString()
            headers["currencyCode"] = mActivity.getCurrencyCode()!!
            if (mActivity.getCountryCode() != null) headers["countryCode"] = mActivity.getCountryCode()!!
            headers["items"] = itemsArr.toString()
            try {
                res = HttpClient.get("promocodes/applicable/get", headers)
                // The promo list is stored only when promo codes are enabled, so
                // applicablePromoCodes can stay null.
                if (res != null && res.statusCode == 200 && mActivity.isPromoCodeEnabled()) {
                    if (!res.response.isNullOrEmpty()) {
                        val type: Type = object : TypeToken<ArrayList<ApplicablePromoCodesItem>>() {}.type

                        val gson: Gson = Gson()
                        mFragment.applicablePromoCodes =
                            gson.fromJson(res.response.toString(), type)

                    }
                }
                // The credits response replaces res, so the result depends only on this second
                // request.
                res = HttpClient.get(
                    "transactions/credits/applicable/get",
                    headers
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (res != null && res.statusCode == 200) {
                try {
                    if (!res.response.isNullOrEmpty()) {
                        val gson = Gson()
                        mFragment.mWallet = gson.fromJson(
                            res.response.toString(), Wallet::class.java
                        )
                    }
                    // "true" is returned even when the body is empty and mWallet keeps its earlier
                    // value.
                    return "true"
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            return "false"
        }

        /**
         * The promo section follows the activity's flag, and the credit rows are shown only for
         * positive credits.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            mFragment.binding.progressBar.visibility = View.GONE

            if (mActivity.isPromoCodeEnabled()) {
                mFragment.binding.promoCodeLayout.visibility = View.VISIBLE
            } else {
                mFragment.binding.promoCodeLayout.visibility = View.GONE
            }

            if (mFragment.mWallet == null) mFragment.zeroWalletCredits()

            // credits reads as 0.0 when mWallet is null, so the else branch handles that case.
            val credits = mFragment.mWallet?.creditsValue ?: 0.0
            if (credits > 0) {
                // Credits are taken off the payable amount as soon as they load, while the switch is on.
                if (mFragment.binding.toggleSwitch.isChecked) mActivity.setPayableAmount(
                    mActivity.getPayableAmount() - (mFragment.mWallet?.creditsValue ?: 0.0)
                )
                mFragment.binding.creditsValueText.text = "" + mActivity
                    .getCurrencySymbol() + mFragment.mWallet?.creditsValue

                // On the first load the switch is turned on once. This fires the checked listener,
                // which subtracts the credits a single time, because the subtraction above runs
                // only when the switch was already on.
                if (mFragment.mCreditsPreselected) {
                    mFragment.binding.toggleSwitch.isChecked = true
                    mFragment.mCreditsPreselected = false
                }

                // The switch label shows the applicable credits as a whole number with the
                // activity's credits label.
                mFragment.binding.toggleSwitch.text = ApplicationLevel.getInstance()
                    .getSpStringFormatted(
                        R.string.credits_applicable, "credits_applicable",
                        mFragment.mWallet?.creditsApplicable?.toLong(),
                        mActivity.getCreditsLabel()
                    )
                mFragment.binding.creditsLayout.visibility = View.VISIBLE

                mFragment.binding.creditRemarkText.text = ApplicationLevel.getInstance()
                    .getSpStringFormatted(
                        R.string.credit_remark, "credit_remark",
                        mActivity.getCreditsLabel(), mActivity.getCurrencySymbol(),
                        mFragment.mWallet?.monetaryValue
                    )
                mFragment.binding.creditRemarkText.visibility = View.VISIBLE

                // The subtotal is shown because credits now make it differ from the total.
                mFragment.binding.subTotalText.text = "" + mActivity
                    .getCurrencySymbol() + AppUtils.formatPrice(mActivity.getSubTotal())

                mFragment.refreshPriceLabels()

                mFragment.binding.subTotalText.visibility = View.VISIBLE
            } else {
                mFragment.binding.creditsLayout.visibility = View.GONE
                mFragment.binding.creditRemarkText.visibility = View.GONE

                // Without credits the totals are redrawn only when gateway charges are enabled,
                // since nothing else here changes them.
                if (mActivity.isPgChargesEnabled()) {
                    mFragment.refreshPriceLabels()
                }
            }
        }

        init {
            mActivity = activity
            mFragment = fragment
        }
    }

    /**
     * Inflates through DataBindingUtil; the binding is the only holder of the view references used
     * across the fragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_payment_details, container, false
            )
        return binding.root
    }

    /**
     * activity must be assigned first, because setupPriceViews reads it. Any task it starts
     * finishes later on the main thread, after the listeners below are bound, so the switch
     * listener sees the programmatic check.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity = requireActivity() as BillingDetailsActivity

        setupPriceViews()

        bindClickListeners()

        bindCreditsListeners()
    }

    /**
     * Only calls through to super; the binding and the tasks' fragment references are left as they
     * are.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
