package utils

import com.galridex.reader.entities.Subscription
import java.text.DecimalFormat

/** Prices as shown to the user: up to two decimals, none when whole ("500", "499.5"). */
object PriceFormatter {
    @JvmStatic
    fun format(price: Double?): String = DecimalFormat("0.##").format(price ?: 0.0)

    /** The membership plan picked before logging in, which the home screen offers after login. */
    private var pendingMembership: Subscription? = null

    @JvmStatic
    fun getPendingMembership(): Subscription? = pendingMembership

    @JvmStatic
    fun setPendingMembership(plan: Subscription?) { pendingMembership = plan }
}
