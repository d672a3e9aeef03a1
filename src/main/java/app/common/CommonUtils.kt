package app.common

import app.utils.Toaster
import util.AppUtils

/** The plan sheet's names for the app's short message and price format. */
object CommonUtils {
    fun showToast(message: String?) = Toaster.show(message)

    fun formatPrice(price: Double): String = AppUtils.formatPrice(price)
}
