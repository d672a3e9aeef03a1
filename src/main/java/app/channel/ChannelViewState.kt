package app.channel

import model.AssetModel
import model.Member
import model.MessageItem
import model.MessageModel
import model.MessagePage

/**
 * One change of a channel screen: only the slice that changed is set, so a state replayed to a
 * new observer never applies an old slice twice.
 */
data class ChannelViewState(
    val recentFiles: RecentFilesState? = null,
    val searchResult: SearchResult? = null,
    val messages: MessagesState? = null,
    val sending: SendState? = null,
    val reaction: ReactionState? = null,
    val members: ArrayList<Member>? = null,
)

sealed class RecentFilesState {
    object LoadingState : RecentFilesState()
    data class LoadedState(val result: RecentFiles?) : RecentFilesState()
    data class FailedState(val error: String? = null) : RecentFilesState()
}

data class RecentFiles(val files: ArrayList<AssetModel>? = null)

sealed class SearchResult {
    data class SearchSuccess(val page: MessagePage?) : SearchResult()
    data class SearchError(val error: String? = null) : SearchResult()
}

/** A page of a channel's messages (parentId set: of a reply thread); skip is where it starts. */
sealed class MessagesState {
    data class Loading(val skip: Int) : MessagesState()
    data class Loaded(val page: MessagePage, val skip: Int) : MessagesState()
    data class Failed(val skip: Int, val error: String?) : MessagesState()
}

sealed class SendState {
    data class Sent(val message: MessageModel) : SendState()
    data class Failed(val content: String, val error: String?) : SendState()
}

/** A reaction the server recorded (isAdd tells which way), or refused. */
sealed class ReactionState {
    data class Applied(val messageId: String, val reaction: MessageItem) : ReactionState()
    data class Refused(val messageId: String?, val error: String?) : ReactionState()
}
