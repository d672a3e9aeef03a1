package model

/**
 * One reaction on a message: emoji is its label ("thumbs up"), type the hex code of the emoji
 * ("1f44d"), member who reacted. The reactions dialog groups them into rows whose body is the
 * joined names and whose emojiCode is "label^^^hex"; title, sender, names and key are the other
 * screens' names for the same fields. isAdd tells a live event's add from its removal.
 */
data class MessageItem(
    var id: String? = null,
    var messageId: String? = null,
    var emoji: String? = null,
    var type: String? = null,
    var member: Member? = null,
    var body: String? = null,
    var emojiCode: String? = null,
    var isAdd: Boolean = true,
) : JsonParcelable() {
    val title: String? get() = emoji
    val sender: Member? get() = member
    var names: String?
        get() = body
        set(value) { body = value }
    var key: String?
        get() = emojiCode
        set(value) { emojiCode = value }

    companion object {
        @JvmField val CREATOR = JsonCreator(MessageItem::class.java)
    }
}
