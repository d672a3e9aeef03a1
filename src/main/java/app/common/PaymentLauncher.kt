package app.common

import android.app.Activity
import android.content.Intent
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.Subscription
import com.galridex.reader.onboarding.activities.LoginActivity
import org.json.JSONObject
import util.SessionUtility
import utils.ArgumentKeys
import utils.PriceFormatter

/** Starts buying a membership plan: the checkout (BillingDetailsActivity) for one item. */
object PaymentLauncher {

    /**
     * The membership is the checkout's one item, at the plan's price (its discounted amount when
     * there is one), with the plan as the checkout's subscription. A logged-out user logs in
     * first; the plan is kept as the pending membership, which the home screen offers again then.
     */
    fun startMembershipPayment(
        activity: Activity, session: SessionUtility, subscription: Subscription?,
        membership: MembershipModel, purchaseSource: String?
    ) {
        if (!session.isLoggedIn()) {
            PriceFormatter.setPendingMembership(subscription)
            activity.startActivity(Intent(activity, LoginActivity::class.java).putExtra("IS_CART_READY", "false"))
            return
        }
        val discounted = subscription?.subscriptionDiscountedAmount ?: 0.0
        val item = BookEntity().apply {
            bookId = membership.id.orEmpty()
            title = membership.title.orEmpty()
            thumbnailUrl = membership.coverImageUrl.orEmpty()
            courseType = "membership"
            price = (if (discounted > 0) discounted else subscription?.subscriptionAmount ?: 0.0).toString()
            // The checkout reads the item's id, title, price and type from its JSON, as from a store item's.
            bookJsonObject = JSONObject().put("_id", bookId).put("title", title).put("price", price).put("type", courseType).toString()
        }
        activity.startActivity(
            Intent(activity, BillingDetailsActivity::class.java).putExtra("BOOK_ENTITY", item)
                .putExtra(ArgumentKeys.subscriptionKey, subscription)
                .putExtra("PURCHASE_TYPE", "membership").putExtra("PURCHASE_SOURCE", purchaseSource)
        )
    }
}
