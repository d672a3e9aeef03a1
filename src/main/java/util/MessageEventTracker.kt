package util

import utils.AttachmentTracker

/** Analytics of the message lists. */
object MessageEventTracker {
    fun trackOptionsOpened(messageId: String?, source: String) = AttachmentTracker.trackEvent("message_options", "$source:$messageId")

    fun onMentionOpened(messageId: String) = AttachmentTracker.trackEvent("mention_opened", messageId)
}
