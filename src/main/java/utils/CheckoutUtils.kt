package utils

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import app.billing.ShoppingCartFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.onboarding.activities.LoginActivity
import com.mathongo.courses.R
import util.AppUtils
import util.SessionUtility

/** Checkout of the session's cart from outside the cart sheet (the home screen's cart footer). */
object CheckoutUtils {
    /** Logged in: the checkout opens. Logged out: login first, marked as coming from the cart. */
    @JvmStatic
    fun startCheckout(activity: Activity) {
        if (SessionUtility.getInstance(activity).isLoggedIn()) {
            activity.startActivity(Intent(activity, BillingDetailsActivity::class.java))
            return
        }
        Toast.makeText(activity, ApplicationLevel.getInstance().getLocalizedString(R.string.login_alert_on_checkout, "login_alert_on_checkout"), Toast.LENGTH_LONG).show()
        val login = Intent(activity, LoginActivity::class.java).putExtra("IS_CART_READY", "true")
        ShoppingCartFragment.getInstance().getCartItems().firstOrNull()?.let {
            login.putExtra("sourceId", it.itemId).putExtra("source", "course")
        }
        AppUtils.openedFromCart = true
        activity.startActivity(login)
    }
}
