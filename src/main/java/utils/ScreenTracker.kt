package utils

import android.util.Log

/** Screen analytics: a list screen reports when its content has loaded. */
object ScreenTracker {
    fun trackScreenView() = Log.i("Analytics", "screen loaded")
}
