package utils

import android.content.Context
import android.os.Bundle
import android.util.Log

/** The app's analytics events (name and parameters); kept in the log. */
object AnalyticsEventLogger {
    @JvmStatic
    fun logEvent(context: Context, params: Bundle, name: String) {
        Log.d("AnalyticsEventLogger", "$name $params")
    }
}
