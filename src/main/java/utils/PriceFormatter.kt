package utils

import java.text.DecimalFormat

/** Prices as shown to the user: up to two decimals, none when whole ("500", "499.5"). */
object PriceFormatter {
    @JvmStatic
    fun format(price: Double?): String = DecimalFormat("0.##").format(price ?: 0.0)
}
