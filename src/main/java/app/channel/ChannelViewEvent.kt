/*
 * Lists every request a channel screen can pass to ChannelViewModel.handle, one data class for
 * each kind of server call.
 */
package app.channel

import model.MessageModel

sealed class ChannelViewEvent {
    data class LoadRecentFiles(val channelId: String?) : ChannelViewEvent()
    data class MentionSearch(val cursor: String?) : ChannelViewEvent()
    /**
     * The cursor is a createdAt; older matches are returned.
     */
    data class ChannelSearch(
        val cursor: String?,
        val text: String,
        val entityUid: String?,
        val channelUid: String?,
    ) : ChannelViewEvent()

    /** Messages of a channel, newest first (of one thread when parentId is set). */
    data class LoadMessages(val channelId: String?, val parentId: String?, val skip: Int) : ChannelViewEvent()
    /**
     * files are local paths, each uploaded before the message is sent.
     */
    data class SendMessage(val channelId: String?, val content: String, val parentId: String?, val files: List<String>) : ChannelViewEvent()
    /**
     * The whole message is carried, and its id keys the resulting state.
     */
    data class React(val message: MessageModel, val emoji: String?, val type: String?, val add: Boolean) : ChannelViewEvent()
    data class LoadMembers(val channelId: String?) : ChannelViewEvent()
}
