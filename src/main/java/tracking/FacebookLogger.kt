package tracking

import android.content.Context
import com.facebook.appevents.AppEventsLogger

/** The Facebook app-events logger for a context. */
object FacebookLogger {
    @JvmStatic
    fun newLogger(context: Context): AppEventsLogger = AppEventsLogger.newLogger(context)
}
