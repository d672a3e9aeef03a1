/*
 * Wraps channel API calls for member actions. Each runs through ChannelApi.async with the work and
 * a handler for its result.
 */
package app.cylara.selector

import app.channel.ChannelApi
import model.MarkUnread
import model.Member

/** Actions on members and their messages: marking read or unread, blocking. */
object MemberSelector {
    interface MemberSelectListener {
        fun onMemberSelected(member: Member)
    }

    interface Callback {
        fun onMarkUnread(markUnread: MarkUnread)
        fun onCancel()
    }

    /**
     * The result's fold sends a success value to onMarkUnread and a failure to onCancel, so the
     * caller hears through one of the two.
     */
    fun updateMarkUnread(entityId: String, channelId: String, messageId: String, markUnread: MarkUnread, callback: Callback) =
        ChannelApi.async({ ChannelApi.markUnread(entityId, channelId, messageId, markUnread) }) {
            it.fold({ result -> callback.onMarkUnread(result) }, { callback.onCancel() })
        }

    /**
     * Block and unblock post an empty body to the member's path and ignore the result, so callers
     * learn nothing of success or failure.
     */
    fun block(userId: String) = ChannelApi.async({ ChannelApi.post("community/members/$userId/block", emptyMap()) }) {}

    fun unblock(userId: String) = ChannelApi.async({ ChannelApi.post("community/members/$userId/unblock", emptyMap()) }) {}
}
