package app.collections

import model.MessageModel

/** Posted on the EventBus when the author of a message is blocked (isBlocked) or unblocked. */
class MessageBlockEvent {
    var message: MessageModel? = null
    var isBlocked = false
}
