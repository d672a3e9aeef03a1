/*
 * handle maps each ChannelViewEvent to a ChannelApi call run on the IO dispatcher from a
 * main-thread scope, then publishes one ChannelViewState that holds only the slice for that event.
 * Loads of messages and of recent files first publish a loading state, so two states are published
 * per event. onCleared cancels the scope, so no state is published after the model is cleared.
 */
package app.channel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mvi.MviViewModel
import model.MessageItem
import model.MessagePage

/** A channel screen's model: each event runs its server call off the main thread and publishes one state. */
class ChannelViewModel : MviViewModel<ChannelViewState, ChannelViewEvent>() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun handle(event: ChannelViewEvent) {
        when (event) {
            is ChannelViewEvent.LoadMessages -> {
                // Every message state carries skip, so the view knows which page it concerns.
                state.value = ChannelViewState(messages = MessagesState.Loading(event.skip))
                call({ ChannelApi.messages(event.channelId, event.parentId, event.skip) }) {
                    ChannelViewState(messages = it.fold({ page -> MessagesState.Loaded(page, event.skip) },
                        { e -> MessagesState.Failed(event.skip, e.message) }))
                }
            }
            is ChannelViewEvent.SendMessage -> call({
                // Uploads run one after another before the send; any failure fails the whole send,
                // and the state keeps the content for another try.
                ChannelApi.send(event.channelId, event.content, event.parentId, event.files.map { ChannelApi.upload(it) })
            }) {
                ChannelViewState(sending = it.fold({ m -> SendState.Sent(m) }, { e -> SendState.Failed(event.content, e.message) }))
            }
            is ChannelViewEvent.React -> call({ ChannelApi.react(event.message.id, event.emoji, event.type, event.add) }) {
                ChannelViewState(reaction = it.fold({ r: MessageItem -> ReactionState.Applied(event.message.id!!, r) },
                    { e -> ReactionState.Refused(event.message.id, e.message) }))
            }
            is ChannelViewEvent.LoadMembers -> call({ ChannelApi.members(event.channelId) }) {
                // A failure gives an empty list, the same as a channel with no members.
                ChannelViewState(members = it.getOrNull() ?: arrayListOf())
            }
            is ChannelViewEvent.LoadRecentFiles -> {
                state.value = ChannelViewState(recentFiles = RecentFilesState.LoadingState)
                call({ ChannelApi.recentFiles(event.channelId) }) {
                    ChannelViewState(recentFiles = it.fold({ files -> RecentFilesState.LoadedState(RecentFiles(files)) },
                        { e -> RecentFilesState.FailedState(e.message) }))
                }
            }
            is ChannelViewEvent.MentionSearch -> search { ChannelApi.mentions(event.cursor) }
            is ChannelViewEvent.ChannelSearch ->
                search { ChannelApi.search(event.cursor, event.text, event.entityUid, event.channelUid) }
        }
    }

    private fun search(block: () -> MessagePage) = call(block) {
        ChannelViewState(searchResult = it.fold({ page -> SearchResult.SearchSuccess(page) }, { e -> SearchResult.SearchError(e.message) }))
    }

    private fun <T> call(block: () -> T, toState: (Result<T>) -> ChannelViewState) {
        scope.launch {
            val result = withContext(Dispatchers.IO) { runCatching(block) }
            // Runs back on the main dispatcher, so the state is always set on the main thread.
            state.value = toState(result)
        }
    }

    /**
     * Cancels any call still in flight, so its result is dropped.
     */
    override fun onCleared() = scope.cancel()
}
