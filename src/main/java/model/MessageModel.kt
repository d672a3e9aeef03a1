package model

/**
 * A channel message as the server sends it (all fields optional, so Gson uses the no-arg
 * constructor). The flags after quote are the list's own row state.
 */
data class MessageModel(
    var id: String? = null,
    var content: String? = null,
    var createdAt: String? = null,
    var member: Member? = null,
    var parentId: String? = null,
    var replyCount: Int? = null,
    var replyUsers: ArrayList<Member>? = null,
    var reactions: List<MessageItem>? = null,
    var embeds: EmbedData? = null,
    var mentionedUsers: Map<String, Member>? = null,
    var channel: EntityRef? = null,
    var entity: EntityRef? = null,
    var description: String? = null,
    var quote: String? = null,
    var isWelcome: Boolean = false,
    var isBlocked: Boolean = false,
    var isHighlighted: Boolean = false,
    var isDeleted: Boolean = false,
    var isNotificationPrompt: Boolean = false,
    var notificationsEnabled: Boolean = false,
    var isProcessed: Boolean = false,
    var isLoading: Boolean = false,
    var isFlagged: Boolean = false,
    var isMentioned: Boolean = false,
    var isExpanded: Boolean = false,
    var isUnread: Boolean? = null,
    var isHidden: Boolean = false,
    var isPending: Boolean = false,
) : JsonParcelable() {
    /** The message text under the name the search list reads. */
    val text: String? get() = content

    /** The reactions under the name the reactions dialog reads. */
    val items: List<MessageItem>? get() = reactions

    /** The attached files. */
    val attachments: List<AssetModel>? get() = embeds?.assets

    /** The paging cursor: the message's creation time. */
    fun createdAt(): String = createdAt ?: ""

    companion object {
        @JvmField val CREATOR = JsonCreator(MessageModel::class.java)
    }
}
