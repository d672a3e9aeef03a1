/*
 * Analytics events are written as single log lines, each an event name followed by its parameters
 * as key=value pairs. Every public tracking method passes a fixed event name and its arguments to
 * the private track method. Null arguments are written as the text "null". buildPageObject is the
 * exception: it returns a Bundle and logs nothing.
 */
package app.utils

import android.os.Bundle
import android.util.Log

/** The app's analytics events. Each is written to the log under the tag "Analytics". */
class AnalyticsTracker {

    /**
     * Constant strings for an event name and a source value.
     */
    object EventConstants {
        val removeFromCartEvent = "remove_from_cart"
        fun checkoutSource() = "cart"
    }

    companion object {
        /**
         * Builds "event {k1=v1, k2=v2}": for example, trackScreen("home") logs "screen_view
         * {screen=home}". With no parameters, joinToString still adds its prefix and suffix, so
         * trackCancel logs "cancel {}".
         */
        private fun track(event: String, vararg params: Pair<String, Any?>) {
            Log.i("Analytics", event + params.joinToString(", ", " {", "}") { "${it.first}=${it.second}" })
        }

        fun googleGroup() = "google"

        fun facebookGroup() = "facebook"

        /**
         * The given name becomes the logged event name, with no parameters.
         */
        fun trackEvent(name: String) = track(name)

        fun trackScreen(screen: String) = track("screen_view", "screen" to screen)

        fun trackCancel() = track("cancel")

        fun trackPageExit(page: String) = track("page_exit", "page" to page)

        /** The page a list of items belongs to; lists pass it along with the items they report. */
        fun buildPageObject(page: String, title: String?, isSearch: Boolean, position: Int?, viewMode: String) =
            Bundle().apply {
                putString("page", page); putString("title", title); putBoolean("search", isSearch)
                // The position key is added only when a position is given, so a bundle without it
                // means no position, not position 0.
                position?.let { putInt("position", it) }; putString("viewMode", viewMode)
            }

        /**
         * newCommunity is false unless the caller passes it, and is logged either way.
         */
        fun trackTabChange(tab: String, previousTab: String, index: Int, previousIndex: Int, newCommunity: Boolean = false) =
            track("tab_change", "tab" to tab, "from" to previousTab, "index" to index, "fromIndex" to previousIndex,
                "newCommunity" to newCommunity)

        fun trackSignUp(group: String?, referralCode: String?, marketingConsent: Boolean) =
            track("sign_up", "group" to group, "referralCode" to referralCode, "marketingConsent" to marketingConsent)

        fun trackMarketingConsent(userId: String?, userName: String?, consent: Boolean) =
            track("marketing_consent", "userId" to userId, "userName" to userName, "consent" to consent)

        /**
         * stalenessDays may be null, and is then logged as "null".
         */
        fun trackUpdateStarted(mandatory: Boolean, stalenessDays: Int?) =
            track("update_started", "mandatory" to mandatory, "stalenessDays" to stalenessDays)

        fun trackUpdateCancelled(mandatory: Boolean, stalenessDays: Int?) =
            track("update_cancelled", "mandatory" to mandatory, "stalenessDays" to stalenessDays)

        fun logPlanSelected(plan: String, enabledPlans: Int, userId: String?, memberId: String?, membershipId: String?) =
            track("plan_selected", "plan" to plan, "enabledPlans" to enabledPlans, "userId" to userId,
                "memberId" to memberId, "membershipId" to membershipId)

        /**
         * Only the number of item bundles is logged, not their contents; a null array logs
         * items=null. The event name comes from the caller.
         */
        fun logCartEvent(items: Array<Bundle>?, currency: String?, value: String?, coupon: String?, source: String?, event: String) =
            track(event, "items" to items?.size, "currency" to currency, "value" to value, "coupon" to coupon, "source" to source)

        /**
         * The subscription and the cart items are logged through their toString, whatever type
         * they are.
         */
        fun trackCheckout(hasFields: Boolean, gstState: String?, subscription: Any?, cartItems: Any?, totalAmount: String?, source: String?) =
            track("checkout", "hasFields" to hasFields, "gstState" to gstState, "subscription" to subscription,
                "items" to cartItems, "total" to totalAmount, "source" to source)

        /**
         * Nine caller-supplied values are logged under the event "checkout_initiated", each under
         * its own key.
         */
        fun trackCheckoutInitiated(
            items: Any?, userName: String?, amount: String?, promoCode: String?, coupon: String?,
            purchaseType: String?, span: String?, checkoutSource: String?, purchaseSource: String?
        ) = track("checkout_initiated", "items" to items, "userName" to userName, "amount" to amount,
            "promoCode" to promoCode, "coupon" to coupon, "purchaseType" to purchaseType, "span" to span,
            "checkoutSource" to checkoutSource, "purchaseSource" to purchaseSource)
    }
}
