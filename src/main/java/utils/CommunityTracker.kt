package utils

import android.util.Log

/** The community's analytics events (written to the log, tag "Analytics"). */
object CommunityTracker {
    private val active = HashSet<String>()

    fun trackEvent(category: String, action: String) {
        Log.i("Analytics", "$category: $action")
    }

    fun track(fileType: String, size: Long) = trackEvent("attachment", "$fileType $size bytes")

    fun trackSearch(category: String, query: String, channel: String, result: String) =
        trackEvent(category, "search '$query' in $channel: $result")

    fun trackMessageClick(category: String, query: String, channel: String, messageId: String) =
        trackEvent(category, "search '$query' in $channel opened $messageId")

    /** Marks a kind of media as in use (start) or no longer (clear). */
    fun start(kind: String) = active.add(kind)

    fun clear(kind: String) {
        if (active.remove(kind)) trackEvent("media", "$kind closed")
    }
}
