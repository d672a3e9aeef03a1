package util

import android.content.res.Resources

/** Display helpers (the chat branch writes the full class; this holds what the billing form calls). */
object FormatUtils {
    @JvmStatic
    fun convertDpToPixel(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
