/*
 * Sends message-list analytics to CommunityTracker, each under its event name with the message id
 * as value.
 */
package util

import utils.CommunityTracker

/** Analytics of the message lists. */
object MessageEventTracker {
    fun trackOptionsOpened(messageId: String?, source: String) = CommunityTracker.trackEvent("message_options", "$source:$messageId")

    fun onMentionOpened(messageId: String) = CommunityTracker.trackEvent("mention_opened", messageId)
}
