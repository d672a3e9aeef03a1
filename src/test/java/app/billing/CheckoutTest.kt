/*
 * End-to-end Robolectric tests of buying: the cart sheet, the billing form, the payment summary
 * with credits and promo codes, the gateway screen and the post-payment screen. Before each test a
 * fresh PlatformServer starts and AppConstants.BASE_URL is set to its url. Its tables (orgs,
 * users, orders) are edited to set up a case and read to check what the app sent. Most tests log
 * in and fill the cart through ShoppingCartFragment.getInstance(). They reach the summary with
 * toPaymentSummary and place the order with proceed. Finally they compare the screen's totals with
 * the recorded order.
 */
package app.billing

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.activity.CourseDetailActivity
import com.galridex.reader.activity.GatewayStandIn
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.activity.PostPaymentActivity
import com.galridex.reader.activity.RazorPayActivity
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.onboarding.activities.LoginActivity
import com.google.android.material.datepicker.MaterialDatePicker
import com.mathongo.courses.R
import ei.AppConstants
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import platform.PlatformServer
import utils.CheckoutUtils
import util.SessionUtility
import testing.TestSessions.logIn

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    /**
     * Replaced by startServer before each test and stopped by stopServer after it.
     */
    private lateinit var server: PlatformServer
    /**
     * A getter, so the Application is looked up on each use rather than once at construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = PlatformServer.start(0)
        AppConstants.BASE_URL = server.url()
        // answersPaid is a static flag, so it is reset here to keep a value set by one test from
        // carrying into the next; with false, the gateway's Pay tap ends in failure in the tests
        // below.
        GatewayStandIn.answersPaid = false
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Polls up to 800 times: each round runs the main looper's queued work, checks the condition
     * and sleeps 10 ms, so it gives up after about 8 seconds of sleeping plus idle time and fails
     * naming what it waited for. The sleep gives work on other threads time to finish before the
     * next idle.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(800) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /**
     * Builds a cart item whose bookJsonObject copies id, title and price. org.json's put with a
     * null value removes the key, so with variants left null the JSON has no variants entry, while
     * JSONArray() gives an empty one.
     */
    private fun course(id: String, title: String, price: String, variants: JSONArray? = null) = BookEntity().apply {
        bookId = id; this.title = title; this.price = price; courseType = "course"
        bookJsonObject = JSONObject().put("_id", id).put("title", title).put("price", price).put("variants", variants).toString()
    }

    /**
     * view!! throws while the fragment has no view yet, which is why callers wait before reading.
     */
    private fun text(view: View?, id: Int) = view!!.findViewById<TextView>(id).text.toString()

    /** The cart with the given courses, the checkout opened on it, and the billing form filled and sent. */
    private fun toPaymentSummary(vararg items: BookEntity, intent: Intent? = null): BillingDetailsActivity {
        items.forEach { ShoppingCartFragment.getInstance().addToCart(it) }
        val checkout = Robolectric.buildActivity(BillingDetailsActivity::class.java, intent).setup().get()
        // The false argument sets the GST state without filtering, so no suggestion popup opens;
        // without a state the form refuses to continue, as the missing-field test shows.
        checkout.getBillingAddressFragment()!!.binding.actvGstState.setText("Karnataka", false)
        checkout.findViewById<View>(R.id.btn_continue).performClick()
        // The summary fragment is added after Continue and its prices arrive later still, hence
        // two separate waits.
        waitFor("the payment summary") { checkout.getBillingDetailsFragment()?.view != null }
        waitFor("the prices") { text(summary(checkout), R.id.sub_total_text).isNotEmpty() }
        return checkout
    }

    private fun summary(checkout: BillingDetailsActivity) = checkout.getBillingDetailsFragment()!!.view

    private fun proceed(checkout: BillingDetailsActivity): Intent? {
        // Waited for again because the summary may have been rebuilt, for example after going back
        // and continuing.
        waitFor("the prices") { text(summary(checkout), R.id.sub_total_text).isNotEmpty() }
        // Kept to tell a dialog shown by the tap from one that was already showing.
        val dialog = ShadowDialog.getLatestDialog()
        summary(checkout)!!.findViewById<View>(R.id.proceed_button).performClick()
        var next: Intent? = null
        // Either a row in orders or a toast ends this wait, so a refused order fails the later
        // checks instead of timing out here. On a second order in the same test the table already
        // has a row and this passes at once; the next wait still covers that case.
        waitFor("the order") { server.table("orders").size() > 0 || ShadowToast.getLatestToast() != null }
        // nextStartedActivity pops the Intent, so it is kept in next as soon as it is seen. A
        // different dialog, compared by identity, ends the wait with next still null, which is how
        // callers see an alert instead of a new screen.
        waitFor("the next screen") { shadowOf(checkout).nextStartedActivity?.also { next = it } != null || ShadowDialog.getLatestDialog() !== dialog }
        return next
    }

    @Test
    fun theCartShowsItsTotalRemovesAnItemAndChecksOut() {
        logIn("asha@example.com", "secret123")
        ShoppingCartFragment.getInstance().addToCart(course("c1", "Algebra", "200"))
        ShoppingCartFragment.getInstance().addToCart(course("c2", "Physics", "100"))
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val cart = ShoppingCartFragment()
        cart.show(host.supportFragmentManager, "cart")
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = cart.requireView()
        // 200 + 100 for the two courses.
        assertEquals("Pay ₹300.00", text(sheet, R.id.btn_checkout))
        val list = sheet.findViewById<android.widget.ListView>(R.id.shopping_cart_orders_listview)
        // getView builds a fresh row for position 0, the Algebra course, outside the ListView; its
        // delete button still removes the item, leaving 100.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.ib_delete).performClick()
        assertEquals("Pay ₹100.00", text(sheet, R.id.btn_checkout))
        assertEquals("Checkout(1)", text(sheet, R.id.txt_title))
        // The removal reaches the stored cart, not only the sheet.
        assertEquals(1, SessionUtility.getInstance(app).getCartOrders().size)
        sheet.findViewById<View>(R.id.btn_checkout).performClick()
        assertEquals(BillingDetailsActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        // The sheet slides out, then closes (the shared cart sheet is shown again elsewhere).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertFalse(cart.isAdded)
    }

    @Test
    fun loggedOutTheCheckoutAsksForLoginFirstAndComesBack() {
        ShoppingCartFragment.getInstance().addToCart(course("c1", "Algebra", "200"))
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Logged out, startCheckout opens login instead of billing, passing IS_CART_READY and the
        // cart item's id as sourceId.
        CheckoutUtils.startCheckout(home)
        val login = shadowOf(home).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("true", login.getStringExtra("IS_CART_READY"))
        assertEquals("c1", login.getStringExtra("sourceId"))
        logIn("asha@example.com", "secret123")
        // The same call after logging in goes straight to billing.
        CheckoutUtils.startCheckout(home)
        assertEquals(BillingDetailsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun theBillingFormTakesTheServersFieldsAndAGstInvoiceRequest() {
        logIn("asha@example.com", "secret123")
        ShoppingCartFragment.getInstance().addToCart(course("c1", "Algebra", "200"))
        val checkout = Robolectric.buildActivity(BillingDetailsActivity::class.java).setup().get()
        val form = checkout.getBillingAddressFragment()!!
        val root = form.requireView()
        // Opens the date picker, which the form adds under the tag "tag".
        root.findViewById<View>(R.id.txt_date).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = checkout.supportFragmentManager.findFragmentByTag("tag") as MaterialDatePicker<*>
        // Saved so the finally below restores the default zone even if the confirm click throws.
        // The confirmed date is later compared with today's UTC date, and in a zone west of UTC a
        // UTC-midnight value would read as the day before.
        val zone = java.util.TimeZone.getDefault()
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York")) // west of UTC: the day must not slip back
        try { picker.requireView().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick() } finally { java.util.TimeZone.setDefault(zone) }
        (root.findViewById<android.widget.RadioGroup>(R.id.radio_group).getChildAt(0) as RadioButton).performClick()
        form.binding.actvGstState.setText("Karnataka", false)
        // Uploads three bytes as the idProof file; userObj gets the name the server returns only
        // once the reply arrives, hence the wait.
        form.uploadImage("idProof", "id.png", "image/png", byteArrayOf(1, 2, 3))
        waitFor("the upload") { form.userObj.has("idProof") }
        // Ticks the GST box; the GSTIN, company name and address typed next end up in the order's
        // userGSTDetails.
        form.binding.cbGst.performClick()
        form.binding.edtGstin.setText("29ABCDE1234F1Z5")
        form.binding.edtCompanyName.setText("Rao Tutors")
        form.binding.edtCompanyAddress.setText("Bengaluru")
        checkout.findViewById<View>(R.id.btn_continue).performClick()
        waitFor("the payment summary") { checkout.getBillingDetailsFragment()?.view != null }
        // The first radio button maps to Female.
        assertEquals("Female", form.userObj.getString("gender"))
        assertEquals(java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString(), form.userObj.getString("dob"))
        // The stored value is the name the server returned, not the local file name.
        assertEquals("1_id.png", form.userObj.getString("idProof"))
        // The chosen GST state is also saved in the session's user object as gstState.
        assertEquals("Karnataka", JSONObject(SessionUtility.getInstance(app).getUserObject()).getString("gstState"))
        assertNotNull(proceed(checkout))
        val order = server.table("orders")[0].asJsonObject
        // userGSTDetails is held as a JSON string, so it is parsed again to read gstin.
        assertEquals("29ABCDE1234F1Z5", JSONObject(order.get("userGSTDetails").asString).getString("gstin"))
        assertEquals("Karnataka", order.get("placeOfSupply").asString)
    }

    @Test
    fun aMissingRequiredFieldKeepsTheFormOpenAndShowsItsError() {
        logIn("ravi@example.com", "ravi-pass")
        ShoppingCartFragment.getInstance().addToCart(course("c1", "Algebra", "200"))
        val checkout = Robolectric.buildActivity(BillingDetailsActivity::class.java).setup().get()
        val form = checkout.getBillingAddressFragment()!!
        // Continue with none of the fields filled in.
        checkout.findViewById<View>(R.id.btn_continue).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // No summary fragment: validation stopped the step.
        assertNull(checkout.getBillingDetailsFragment())
        // The college field's error TextView is found by its tag.
        assertEquals(View.VISIBLE, form.binding.llMain.findViewWithTag<View>("tag_college").visibility)
        assertEquals("Please fill in this field", form.binding.llMain.findViewWithTag<TextView>("tag_college").text.toString())
        assertEquals(View.VISIBLE, form.binding.txtGstStateError.visibility)
        assertTrue(form.binding.txtGstStateError.text.isNotBlank())
    }

    @Test
    fun mandatoryGstAsksForTheCompanysDetails() {
        // Turns on gstMandatory in the server's org record before logging in and opening checkout.
        server.find("orgs", "id", "demo-org").addProperty("gstMandatory", true)
        logIn("asha@example.com", "secret123")
        ShoppingCartFragment.getInstance().addToCart(course("c1", "Algebra", "200"))
        val checkout = Robolectric.buildActivity(BillingDetailsActivity::class.java).setup().get()
        val form = checkout.getBillingAddressFragment()!!
        form.binding.actvGstState.setText("Karnataka", false)
        checkout.findViewById<View>(R.id.btn_continue).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With GST mandatory and its box unticked, the form stays open, shows its GST section and
        // asks for a GSTIN in a toast.
        assertNull(checkout.getBillingDetailsFragment())
        assertEquals(View.VISIBLE, form.binding.llGstDetails.visibility)
        assertEquals("Please enter a valid GSTIN", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun gatewayChargesWithoutWalletSettingsShowTheSummary() {
        // Removes walletSettings and turns on pgChargesEnabled; the summary must still load and
        // show the same ₹150 as the other single-course tests.
        server.find("orgs", "id", "demo-org").apply { remove("walletSettings"); addProperty("pgChargesEnabled", true) }
        logIn("asha@example.com", "secret123")
        val checkout = toPaymentSummary(course("c1", "Algebra", "200"))
        assertEquals("₹150", text(summary(checkout), R.id.total_payable_text))
    }

    @Test
    fun anEveningOrderIsDatedInTheEvening() {
        val zone = java.util.TimeZone.getDefault()
        // The zone where it is now 18:xx.
        val utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).hour
        // Offset = (18 − UTC hour + 36) % 24 − 12 lies between −12 and +11 and puts local time at
        // 18:xx; the +36 keeps the sum positive, since Kotlin's % keeps the dividend's sign. For
        // UTC hour 10: 44 % 24 − 12 = +8, and 10 + 8 = 18. For UTC hour 20: 34 % 24 − 12 = −2, and
        // 20 − 2 = 18.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours((18 - utcHour + 36) % 24 - 12)))
        try {
            logIn("asha@example.com", "secret123")
            proceed(toPaymentSummary(course("c1", "Algebra", "200")))
            // Characters 11 and 12 of TXNDATE are read as the hour, so the order must be dated in
            // local time, not UTC.
            assertEquals("18", server.table("orders")[0].asJsonObject.get("TXNDATE").asString.substring(11, 13))
        } finally {
            // Restores the zone so later tests run in the default one.
            java.util.TimeZone.setDefault(zone)
        }
    }

    @Test
    fun backFromTheSummaryAndContinueAgainShowsTheSameTotal() {
        logIn("asha@example.com", "secret123")
        val checkout = toPaymentSummary(course("c1", "Algebra", "200"), course("c2", "Physics", "100"))
        // 300 less the credits.
        assertEquals("₹250", text(summary(checkout), R.id.total_payable_text))
        // Back to the billing form; Continue then builds the summary again.
        checkout.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        checkout.findViewById<View>(R.id.btn_continue).performClick()
        // isAttachedToWindow keeps the wait from passing on the old summary's detached view.
        waitFor("the second summary") { summary(checkout)?.isAttachedToWindow == true && text(summary(checkout), R.id.sub_total_text).isNotEmpty() }
        // The same ₹250 again: the credits are taken off once, not once per visit.
        assertEquals("₹250", text(summary(checkout), R.id.total_payable_text))
        proceed(checkout)
        // The order carries the shown total.
        assertEquals(250.0, server.table("orders")[0].asJsonObject.get("TXNAMOUNT").asDouble, 0.001)
    }

    @Test
    fun theSummaryAppliesAPromoCodeAndCreditsAndThePaymentFailsAtTheGateway() {
        logIn("asha@example.com", "secret123")
        val checkout = toPaymentSummary(course("c1", "Algebra", "200"), course("c2", "Physics", "100"))
        val view = summary(checkout)
        // The subtotal of the two courses, while the payable total has the credits taken off.
        assertEquals("₹300", text(view, R.id.sub_total_text))
        assertEquals("₹250", text(view, R.id.total_payable_text))
        // No promo code yet, so its remove button is hidden.
        assertEquals(View.GONE, view!!.findViewById<View>(R.id.remove_promo_button).visibility)
        // Switching credits off gives the full 300; the second click switches them back on.
        view.findViewById<View>(R.id.toggle_switch).performClick()
        assertEquals("₹300", text(view, R.id.total_payable_text))
        view.findViewById<View>(R.id.toggle_switch).performClick()

        // An unknown code only raises a toast and leaves the total as it was.
        checkout.getBillingDetailsFragment()!!.applyPromoCode("NOPE")
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "This promo code is not valid" }
        assertEquals("₹250", text(view, R.id.total_payable_text))

        view.findViewById<View>(R.id.apply_promo_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = checkout.supportFragmentManager.findFragmentByTag("tag_sheet_transaction_fragment")!!.requireView()
        val offers = sheet.findViewById<RecyclerView>(R.id.rv_promo_codes)
        // The RecyclerView creates view holders only after measure and layout; without them
        // findViewHolderForAdapterPosition returns null.
        offers.measure(0, 0); offers.layout(0, 0, 1000, 2000)
        assertEquals(3, offers.adapter!!.itemCount)
        // Applies the first offer, SAVE10, which takes 10% off: 300 − 30 = 270, and 270 less 50 of
        // credits gives 220.
        offers.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_apply).performClick()
        waitFor("the promo code") { text(view, R.id.applied_promo_code_text) == "SAVE10" && text(view, R.id.total_payable_text) == "₹220" }
        assertEquals("SAVE10", text(view, R.id.applied_promo_code_text))
        assertEquals("₹220", text(view, R.id.total_payable_text))
        // Coins off, then Remove: the reloaded credits stay off.
        view.findViewById<View>(R.id.toggle_switch).performClick()
        view.findViewById<View>(R.id.remove_promo_button).performClick()
        // Removing the code reloads the credits; the wait ends when the progress bar is hidden
        // again.
        waitFor("the credits") { view.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        // Credits stayed off, so the full 300 shows.
        assertEquals("₹300", text(view, R.id.total_payable_text))
        // Credits back on plus SAVE10 give 220 again before paying.
        view.findViewById<View>(R.id.toggle_switch).performClick()
        checkout.getBillingDetailsFragment()!!.applyPromoCode("SAVE10")
        waitFor("the promo code") { text(view, R.id.total_payable_text) == "₹220" }

        val gateway = proceed(checkout)!!
        // A payable total sends the buyer to the gateway screen.
        assertEquals(RazorPayActivity::class.java.name, gateway.component!!.className)
        val order = server.table("orders")[0].asJsonObject
        assertEquals(220.0, order.get("TXNAMOUNT").asDouble, 0.001)
        assertEquals("SAVE10", order.get("promocode").asString)
        // answersPaid is false, so the Pay tap leads to the failure screen.
        val pay = Robolectric.buildActivity(RazorPayActivity::class.java, gateway).setup().get()
        findByText(pay.window.decorView, "Pay")!!.performClick()
        val result = shadowOf(pay).nextStartedActivity
        val done = Robolectric.buildActivity(PostPaymentActivity::class.java, result).setup().get()
        assertEquals("Payment failed", text(done.window.decorView, R.id.txt_title))
        // The poll reads the same object taken from the orders table, so the server is expected to
        // update that record in place.
        waitFor("the result on the server") { order.get("status").asString == "failure" }
    }

    @Test
    fun aRefusedPromoCodeIsNotSentWithTheOrder() {
        logIn("asha@example.com", "secret123")
        val checkout = toPaymentSummary(course("c1", "Algebra", "200"))
        checkout.getBillingDetailsFragment()!!.applyPromoCode("NOPE")
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "This promo code is not valid" }
        assertEquals(RazorPayActivity::class.java.name, proceed(checkout)!!.component!!.className)
        // 150 is the course's 200 less credits: the refused code took nothing off and is not sent
        // with the order.
        assertEquals(150.0, server.table("orders")[0].asJsonObject.get("TXNAMOUNT").asDouble, 0.001)
    }

    @Test
    fun afterAFailedPaymentTheSummaryPaysAgainWithoutTheCode() {
        logIn("asha@example.com", "secret123")
        val checkout = toPaymentSummary(course("c1", "Algebra", "200"))
        checkout.getBillingDetailsFragment()!!.applyPromoCode("SAVE10")
        // 200 − 20 for SAVE10 − 50 of credits = 130.
        waitFor("the promo code") { text(summary(checkout), R.id.total_payable_text) == "₹130" }
        val pay = Robolectric.buildActivity(RazorPayActivity::class.java, proceed(checkout)).setup().get()
        findByText(pay.window.decorView, "Pay")!!.performClick()
        // Continue on the failure screen returns to the summary.
        Robolectric.buildActivity(PostPaymentActivity::class.java, shadowOf(pay).nextStartedActivity).setup().get()
            .findViewById<View>(R.id.btn_continue).performClick()
        // The code is dropped after the failed payment, so the total is back at 150.
        waitFor("the summary without the code") { text(summary(checkout), R.id.total_payable_text) == "₹150" }
        assertEquals("", text(summary(checkout), R.id.applied_promo_code_text))
        assertEquals(RazorPayActivity::class.java.name, proceed(checkout)!!.component!!.className)
        // The second row, since the first is the failed order.
        assertEquals(150.0, server.table("orders")[1].asJsonObject.get("TXNAMOUNT").asDouble, 0.001)
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; returns
     * null when none does.
     */
    private fun findByText(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) findByText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun aFullyDiscountedOrderSkipsTheGatewayAndSucceeds() {
        logIn("asha@example.com", "secret123")
        val checkout = toPaymentSummary(course("c1", "Algebra", "200"))
        // FREE100 brings the payable total to zero.
        checkout.getBillingDetailsFragment()!!.applyPromoCode("FREE100")
        waitFor("the promo code") { text(summary(checkout), R.id.total_payable_text) == "₹0" }
        // With nothing to pay, proceed goes straight to PostPaymentActivity with RESPONSE set to
        // success, skipping the gateway.
        val next = proceed(checkout)!!
        assertEquals(PostPaymentActivity::class.java.name, next.component!!.className)
        assertEquals("success", next.getStringExtra("RESPONSE"))
        assertEquals(0.0, server.table("orders")[0].asJsonObject.get("TXNAMOUNT").asDouble, 0.0)
        val done = Robolectric.buildActivity(PostPaymentActivity::class.java, next).setup().get()
        assertEquals("Payment successful", text(done.window.decorView, R.id.txt_title))
        // After success the checkout finishes and the cart is emptied.
        assertTrue(checkout.isFinishing)
        assertTrue(SessionUtility.getInstance(app).cartItems.isEmpty())
    }

    /** Opens the store item's page and taps its Add to cart. */
    private fun addFromItsPage(id: String, type: String): CourseDetailActivity {
        val page = Robolectric.buildActivity(CourseDetailActivity::class.java, Intent(app, CourseDetailActivity::class.java)
            .putExtra("COURSE_WEB_URL", id).putExtra("ITEM_TYPE", type)).setup().get()
        // The button only shows once the page has loaded the item, so it is awaited.
        waitFor("the cart button") { findByText(page.window.decorView, "Add to cart") != null }
        findByText(page.window.decorView, "Add to cart")!!.performClick()
        return page
    }

    @Test
    fun aStoreCoursePageAddsTheCourseToTheCart() {
        val page = addFromItsPage("course-1", "courses")
        val item = SessionUtility.getInstance(app).cartItems.single()
        assertEquals("Physics Course 1", item.itemName)
        assertEquals("Physics Course 1", JSONObject(item.itemJsonObject).getString("title"))
        // Adding to the cart finishes the page.
        assertTrue(page.isFinishing)
        // A second add of the same course leaves one item in the cart.
        addFromItsPage("course-1", "courses")
        assertEquals(1, SessionUtility.getInstance(app).cartItems.size)
    }

    @Test
    fun aPackageFromItsPageIsBoughtWithItsBooksAndAssessments() {
        logIn("asha@example.com", "secret123")
        addFromItsPage("pkg-1", "packages")
        // No items are passed: the cart already holds the package added from its page.
        val checkout = toPaymentSummary()
        assertEquals(RazorPayActivity::class.java.name, proceed(checkout)!!.component!!.className)
        // The order's item carries the package's books and assessments.
        val item = server.table("orders")[0].asJsonObject.getAsJsonArray("items")[0].asJsonObject
        assertEquals("Science Complete Package", item.get("title").asString)
        assertEquals(1, item.getAsJsonArray("books").size())
        assertEquals(2, item.getAsJsonArray("assessments").size())
        assertEquals(2449.0, server.table("orders")[0].asJsonObject.get("TXNAMOUNT").asDouble, 0.001)
    }

    @Test
    fun creditsLargerThanTheTotalPayForItWhole() {
        logIn("asha@example.com", "secret123")
        val checkout = toPaymentSummary(course("c1", "Short course", "30"))
        // The course's 30 is less than the credits, so nothing is left to pay.
        assertEquals("₹0", text(summary(checkout), R.id.total_payable_text))
        val next = proceed(checkout)!!
        assertEquals("success", next.getStringExtra("RESPONSE"))
        val order = server.table("orders")[0].asJsonObject
        // Only 30 of the credits are used, matching the total.
        assertEquals(30, order.get("creditsUsed").asInt)
        assertEquals(0.0, order.get("TXNAMOUNT").asDouble, 0.0)
    }

    @Test
    fun anUnknownGatewayIsRefusedWithAnAlert() {
        // A paymentGateway value the app does not handle.
        server.find("orgs", "id", "demo-org").addProperty("paymentGateway", "cheque")
        logIn("asha@example.com", "secret123")
        val checkout = toPaymentSummary(course("c1", "Algebra", "200"))
        // proceed returns null because a dialog appeared instead of a new screen.
        assertNull(proceed(checkout))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun orderDetailsTakeTheBuyersDetailsAndAPromoCodeThenCheckOut() {
        logIn("asha@example.com", "secret123")
        // The book travels in the intent as BOOK_ENTITY; the last check shows it becomes the
        // cart's first order on checkout.
        val intent = Intent(app, OrderDetailsActivity::class.java).putExtra("BOOK_ENTITY", course("c9", "Biology", "100"))
        val order = Robolectric.buildActivity(OrderDetailsActivity::class.java, intent).setup().get()
        order.applyPromoCode("SAVE10")
        waitFor("the promo code") { order.supportFragmentManager.findFragmentByTag("code_applied") != null }
        // SAVE10 on 100 gives 90.0, shown here with one decimal.
        assertEquals("₹90.0", text(order.window.decorView, R.id.txt_total))
        order.findViewById<android.widget.AutoCompleteTextView>(R.id.state_actv).setText("Karnataka")
        order.findViewById<View>(R.id.btn_checkout).performClick()
        waitFor("the checkout") { order.isFinishing }
        assertEquals(BillingDetailsActivity::class.java.name, shadowOf(order).nextStartedActivity.component!!.className)
        // The chosen state is saved on the server for user u1.
        assertEquals("Karnataka", server.find("users", "id", "u1").get("gstState").asString)
        assertEquals("c9", SessionUtility.getInstance(app).getCartOrders()[0].itemId)
    }

    @Test
    fun alreadyEnrolledTheBuyerRenewsOrCancels() {
        logIn("asha@example.com", "secret123")
        val intent = Intent(app, OrderDetailsActivity::class.java).putExtra("BOOK_ENTITY", course("c9", "Biology", "100"))
            .putExtra("VALID_TILL", 1_900_000_000_000L)
        // With VALID_TILL set, the page hides the order and shows the already-enrolled sheet.
        val renew = Robolectric.buildActivity(OrderDetailsActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, renew.findViewById<View>(R.id.ll_order).visibility)
        val sheet = (renew.supportFragmentManager.findFragmentByTag("already_enrolled") as AlreadyEnrolledBottomSheet)
        assertTrue(text(sheet.view, R.id.txt_title).startsWith("We see you’re already enrolled in this course till"))
        // Continue dismisses the sheet and shows the order section.
        sheet.requireView().findViewById<View>(R.id.btn_continue).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, renew.findViewById<View>(R.id.ll_order).visibility)

        // A second page from the same intent takes the Cancel path, which finishes it.
        val cancel = Robolectric.buildActivity(OrderDetailsActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        (cancel.supportFragmentManager.findFragmentByTag("already_enrolled") as AlreadyEnrolledBottomSheet)
            .requireView().findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(cancel.isFinishing)
    }

    @Test
    fun aPlanPickedInTheVariantPickerSetsThePrice() {
        logIn("asha@example.com", "secret123")
        // Two plans: Monthly at 300, and Yearly at 2400 with an mrp of 3600.
        val plans = JSONArray().put(JSONObject().put("id", "m").put("label", "Monthly").put("price", 300).put("mrp", 300))
            .put(JSONObject().put("id", "y").put("label", "Yearly").put("price", 2400).put("mrp", 3600))
        val intent = Intent(app, BillingDetailsActivity::class.java).putExtra("BOOK_ENTITY", course("s1", "Membership", "300", plans))
        val checkout = toPaymentSummary(intent = intent)
        summary(checkout)!!.findViewById<View>(R.id.subscription_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = checkout.supportFragmentManager.findFragmentByTag("variant_picker")!!.requireView()
        val list = sheet.findViewById<RecyclerView>(R.id.variants_list)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Position 1 is the Yearly plan.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        sheet.findViewById<View>(R.id.confirm_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming sets the subtotal to the Yearly price.
        assertEquals(2400.0, checkout.getSubTotal(), 0.0)
        assertEquals("₹2400", text(summary(checkout), R.id.sub_total_text))
    }

    @Test
    fun withoutPlansToPickConfirmOnlyClosesThePicker() {
        logIn("asha@example.com", "secret123")
        // An empty variants array, unlike null, which would drop the key altogether.
        val intent = Intent(app, BillingDetailsActivity::class.java).putExtra("BOOK_ENTITY", course("s1", "Membership", "300", JSONArray()))
        val checkout = toPaymentSummary(intent = intent)
        summary(checkout)!!.findViewById<View>(R.id.subscription_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = checkout.supportFragmentManager.findFragmentByTag("variant_picker")!!
        picker.requireView().findViewById<View>(R.id.confirm_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With nothing to pick, Confirm only closes the picker and the subtotal stays at the
        // course's 300.
        assertFalse(picker.isAdded)
        assertEquals(300.0, checkout.getSubTotal(), 0.0)
    }

    @Test
    fun aCourseRowAfterAPackageRowShowsItsPublisher() {
        logIn("asha@example.com", "secret123")
        // A package row first, then a course that has a publisher.
        ShoppingCartFragment.getInstance().addToCart(course("p1", "Science package", "500").apply { courseType = "package" })
        ShoppingCartFragment.getInstance().addToCart(course("c1", "Algebra", "200").apply { publisher = "Asha Rao" })
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val cart = ShoppingCartFragment()
        cart.show(host.supportFragmentManager, "cart")
        shadowOf(Looper.getMainLooper()).idle()
        val list = cart.requireView().findViewById<android.widget.ListView>(R.id.shopping_cart_orders_listview)
        val row = list.adapter.getView(0, null, list)
        assertEquals(View.GONE, row.findViewById<View>(R.id.course_item_publisher).visibility)
        // Rebinds the same row view for position 1, as a ListView reuses rows; the publisher line,
        // hidden for the package, must show again for the course.
        list.adapter.getView(1, row, list)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.course_item_publisher).visibility)
        assertEquals("by Asha Rao", text(row, R.id.course_item_publisher))
        cart.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theUploadFieldsGalleryOpensTheCropperAndItsPicker() {
        logIn("asha@example.com", "secret123")
        ShoppingCartFragment.getInstance().addToCart(course("c1", "Algebra", "200"))
        val checkout = Robolectric.buildActivity(BillingDetailsActivity::class.java).setup().get()
        // frame_upload opens a dialog listing image sources.
        checkout.findViewById<View>(R.id.frame_upload).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sources = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        // The second entry is the gallery.
        sources.performItemClick(sources.getChildAt(1), 1, 1)
        shadowOf(Looper.getMainLooper()).idle()
        // The form starts the cropper for a result; building that activity from its intent checks
        // that it starts a content picker in turn.
        val crop = Robolectric.buildActivity(com.canhub.cropper.CropImageActivity::class.java, shadowOf(checkout).nextStartedActivityForResult.intent).setup().get()
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(crop).nextStartedActivityForResult.intent.action)
    }
}
