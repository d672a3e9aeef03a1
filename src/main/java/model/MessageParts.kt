package model

/** A message's link card, its files and the state of its embed action. */
data class EmbedData(
    var url: String? = null,
    var assets: ArrayList<AssetModel>? = null,
    var items: List<EmbedItem>? = null,
    var state: EmbedState? = null,
)

/** A course card shown under a message. */
data class EmbedItem(
    var title: String? = null,
    var subtitle: String? = null,
    var footer: String? = null,
    var url: String? = null,
    var isSensitive: Boolean? = null,
    var avatarUrls: List<String>? = null,
    var bannerUrls: List<String>? = null,
)

data class EmbedState(var enabled: Boolean = false)

/** The channel or community a message belongs to. */
data class EntityRef(var uid: String? = null, var name: String? = null)

data class LinkPreview(var url: String? = null)

data class MarkUnread(var unread: Boolean = false)

data class MentionEntry(var userId: String? = null, var username: String? = null)

class MentionList : ArrayList<MentionEntry>()

/** What a removed row is replaced by; LoadingMessage is the loading placeholder's. */
open class MessageDeleted(var messageId: String? = null)

class LoadingMessage : MessageDeleted()

/** One page of messages, newest first, with the total the server holds. */
data class MessagePage(var messages: ArrayList<MessageModel>? = null, var total: Int? = null)
