/*
 * Shows a paged list of messages, either those that mention the current user or those found by a
 * text search in a channel, depending on the fragment-type argument. onViewCreated reads the
 * arguments from newInstance and builds the list. Mentions mode then asks for the first page at
 * once, while search mode waits for the activity's header field to hold more than two trimmed
 * characters. fetchMessages sends a view-model event with a cursor taken from the adapter, and
 * renderState takes the result, fills the adapter and decides whether to page on. The flags
 * loadingMore, refreshRequested and hasLoadedResults are shared by the scroll listener,
 * fetchMessages and renderState, and the view-bound watchers and bus registration are removed in
 * onDestroyView.
 */
package mention.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cylara.MessageFragment
import app.community.messages.MessageAdapter
import app.channel.BaseChannelFragment
import app.channel.ChannelApi
import app.channel.ChannelViewEvent
import app.channel.ChannelViewModel
import app.channel.ChannelViewState
import app.channel.SearchResult
import com.community.activities.MessageActivity
import com.community.customeview.UnSearchAndMentionHeader
import community.R
import databinding.FragmentMentionSearchBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.LoadingMessage
import model.MessageItem
import model.MessageModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import session.Session
import utils.CommunityTracker
import util.FormatUtils
import utils.FragmentType
import utils.ScreenTracker
import utils.SearchTextWatcher

/**
 * The view model comes from viewModels(), and renderState is the override through which its
 * ChannelViewState reaches this fragment.
 */
class MentionSearchFragment: BaseChannelFragment<ChannelViewState, ChannelViewEvent, ChannelViewModel>() {

    lateinit var binding: FragmentMentionSearchBinding
    /**
     * Stays null until setupRecyclerView runs in onViewCreated, which is why every use goes
     * through a safe call.
     */
    var adapter: MessageAdapter? = null
        private set
    /**
     * True from the moment loadMoreMessages adds the footer until a success or error result resets
     * it. While it is true, loadMoreMessages does nothing and renderState leaves its empty-result
     * views hidden.
     */
    private var loadingMore = false
    /**
     * Set only by forceRefresh and cleared only in applyResults. It picks the user-id cursor for
     * mentions and makes setMessages replace the list.
     */
    private var refreshRequested = false
    // Set once a page comes back empty; stops further paging until a new query or a refresh
    private var hasLoadedResults = false
    /**
     * Read from the arguments. If it is null, updateStateView starts nothing and search tracking
     * is skipped.
     */
    var fragmentType: FragmentType? = null
        private set
    private var channelUid: String? = null
    private var entityUid: String? = null
    private var searchQuery: String? = null
    private var channelName: String? = null
    private val analyticsCategory = "community"


    override val viewModel: ChannelViewModel by viewModels()

    companion object Factory {
        // The keys here must match the ones readArguments reads back; a key that is not found
        // reads as null.
        fun newInstance(fragmentType: FragmentType, channelUid: String?, entityUid: String?, channelName: String?): MentionSearchFragment {
            val fragment = MentionSearchFragment()
            val args = Bundle().apply {
                putParcelable("FRAGMENT_TYPE", fragmentType)
                putString("CHANNEL_UID", channelUid)
                putString("ENTITY_UID", entityUid)
                putString("CHANNEL_NAME", channelName)
            }
            fragment.arguments = args
            return fragment
        }
    }

    private fun fetchMessages() {
        // Hidden, pending and loading rows are dropped so that a placeholder never becomes the
        // paging cursor.
        val validMessage = adapter?.messages
            ?.filterNot { it.isHidden }
            ?.filterNot { it.isPending || it.isLoading }

        // The empty-state view appears only for a first load, not while paging or refreshing; both
        // branches of renderState hide it again.
        if (!loadingMore && !refreshRequested) {
            binding.emptyState.root.visibility = View.VISIBLE
        }
        (activity as MessageActivity).setSearchLoading(true)
        // The paging cursor is the createdAt of the first adapter message that is neither hidden,
        // pending nor the loading row; with no such message, the current user id string is sent instead.
        val lastMessageDate = when {
            // For adapter messages [hidden A, pending B, C, D], the cursor is C.createdAt().
            !validMessage.isNullOrEmpty() -> validMessage[0].createdAt()
            else -> Session.currentUserId()
        }
        if (fragmentType == FragmentType.MENTIONS) {
            // In mentions mode a refresh ignores the computed cursor.
            viewModel.sendEvent(ChannelViewEvent.MentionSearch(if(refreshRequested) Session.currentUserId() else lastMessageDate))
        } else {
            // Search mode reads the query afresh from the header field, so the request uses the
            // field's current trimmed text rather than the stored searchQuery.
            val headerView = (requireActivity() as MessageActivity).binding.searchHeader
            val searchQuery =headerView.searchEditText.text.toString().trim()
            viewModel.sendEvent(
                ChannelViewEvent.ChannelSearch(
                    cursor = lastMessageDate,
                    text = searchQuery,
                    entityUid = entityUid,
                    channelUid = channelUid
                )
            )
        }
        Log.e("lastMessageDate", lastMessageDate.toString())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // binding must be set here, before onViewCreated, because readArguments already touches
        // binding.loadingState.
        binding = FragmentMentionSearchBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bus = EventBus.getDefault()
        // This is paired with unregister in onDestroyView (the view comes back after a thread).
        bus.register(this)
        // Order matters: the adapter is built with fragmentType, and updateStateView needs both
        // that field and the adapter.
        readArguments()
        setupRecyclerView()
        updateStateView()
    }

    private fun setupRecyclerView() {
        binding.recyclerView.visibility = View.VISIBLE
        val layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        layoutManager.reverseLayout = true
        layoutManager.stackFromEnd = true
        binding.recyclerView.layoutManager = layoutManager
        // This requires a parent fragment that is a MessageFragment and an AppCompatActivity host,
        // or the casts throw. The adapter starts with an empty list.
        adapter = MessageAdapter(
            requireActivity() as AppCompatActivity,
            parentFragment as MessageFragment,
            arrayListOf(),
            null,
            null,
            fragmentType,
            this
        )
        binding.recyclerView.adapter = adapter

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Direction 1 is downward. Each scroll-state change at that edge tries to load
                // another page.
                if (!recyclerView.canScrollVertically(1)) {
                    val list = adapter?.messages
                    if (!list.isNullOrEmpty()) {
                        // A last item without text is replaced by the loading placeholder
                        val lastMessage = list.last()
                        if (lastMessage.text.isNullOrEmpty()) {
                            adapter?.removeMessage(list.size-1, LoadingMessage())
                        }
                    }
                    // When the list is empty, this call does nothing, because the first page only
                    // comes from updateStateView or the search watcher.
                    loadMoreMessages()
                }
            }
        })
    }

    private fun updateStateView() {
        when (fragmentType) {
            FragmentType.SEARCH -> {
                // Search mode shows nothing and sends no request until the user types.
                binding.emptyState.root.visibility = View.GONE
                setupSearchInput()
                (activity as MessageActivity).setSearchInputFocus(true)
            }
            FragmentType.MENTIONS -> {
                fetchMessages()
            }
            else -> {
                // do nothing
            }
        }
    }

    private fun loadMoreMessages() {
        // Paging goes on only when no request is pending, the last page was not empty and the list
        // already holds items.
        if (!loadingMore && !hasLoadedResults) {
            if (!adapter?.messages.isNullOrEmpty()) {
                loadingMore = true
                adapter?.addLoadingFooterBottom()
                // Launching on the Main dispatcher queues fetchMessages to run after the current
                // callback instead of inside it.
                CoroutineScope(Dispatchers.Main).launch {
                    fetchMessages()
                }
            }
        }
    }

    /**
     * Looked up from the activity on each access, so it needs an attached MessageActivity.
     */
    private val searchHeader
        get() = (requireActivity() as MessageActivity).binding.searchHeader

    // The watchers put on the activity's search field; taken off with this view
    private val searchWatchers = ArrayList<TextWatcher>()

    private fun setupSearchInput() {

        val headerView = searchHeader
        val editText = headerView.searchEditText

        // The first watcher only toggles the cancel icon. A field holding "  " trims to empty and
        // hides it.
        headerView.searchEditText.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val searchText = s?.trim()
                val showCross = !searchText.isNullOrEmpty()
                headerView.setShowCancelIcon(showCross)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        }.also { searchWatchers.add(it) })

        // Shared with the callback below, which overwrites it on each change.
        var searchText = ""
        editText.addTextChangedListener(SearchTextWatcher(object : SearchTextWatcher.Callback {
            override fun onSearchTextChanged() {
                // requireActivity would throw once the fragment is no longer added, so late
                // callbacks stop here.
                if (!isAdded || requireActivity().isFinishing) {
                    return
                }
                searchText = editText.text.toString().trim()
                Log.e("search_api", searchText)

                // Two characters such as "ab" are ignored, while "abc" starts a new search.
                if (searchText.isNotEmpty() && searchText.length > 2) {
                    setSearchQuery(searchText)
                    // Clearing first makes fetchMessages fall back to the user-id cursor for the
                    // new query, whose pages have not ended yet.
                    adapter?.clear()
                    hasLoadedResults = false
                    fetchMessages()
                }
            }
        }).also { searchWatchers.add(it) })

        // Every focus change restyles the field through onSearchFocusChanged.
        editText.setOnFocusChangeListener { view, hasFocus ->
            onSearchFocusChanged(editText, headerView, view, hasFocus)
        }
    }

    fun setSearchQuery(searchText: String?) {
        this.searchQuery = searchText
    }

    /**
     * A result counts as success only when it is non-empty, the mode is search, and both the query
     * and the channel name are set. Otherwise "fail" is sent, with empty strings in place of
     * missing values.
     */
    private fun trackSearchResult(messages: ArrayList<MessageModel>?) {
        if (!messages.isNullOrEmpty() && fragmentType == FragmentType.SEARCH
            && searchQuery != null && channelName != null) {
            CommunityTracker.trackSearch(analyticsCategory, searchQuery!!, channelName!!, "success")
        } else {
            CommunityTracker.trackSearch(
                analyticsCategory,
                searchQuery.orEmpty(),
                channelName.orEmpty(),
                "fail"
            )
        }
    }

    private fun readArguments() {
        fragmentType = arguments?.getParcelable("FRAGMENT_TYPE")
        entityUid = arguments?.getString("ENTITY_UID")
        channelUid = arguments?.getString("CHANNEL_UID")
        channelName = arguments?.getString("CHANNEL_NAME")
        // Hidden at the start; renderState shows this view again when a first search page comes
        // back empty.
        binding.loadingState.root.visibility = View.GONE
    }

    override fun renderState(viewState: ChannelViewState) {
        // A null result leaves the screen unchanged.
        when (val searchResult = viewState.searchResult) {
            is SearchResult.SearchSuccess -> {
                ScreenTracker.trackScreenView()
                binding.loadingState.root.visibility = View.GONE
                binding.mentionsContainer.visibility = View.GONE
                binding.errorState.visibility = View.GONE
                adapter?.removeLoadingFooter()
                binding.emptyState.root.visibility = View.GONE
                (activity as MessageActivity).setSearchLoading(false)
                binding.recyclerView.visibility = View.VISIBLE

                // A non-empty page goes to applyResults. An empty one marks the end of paging and,
                // on a first load, shows the mentions container or the loading-state view
                // depending on the mode.
                val messages = searchResult.page?.messages
                if (!messages.isNullOrEmpty()) {
                    applyResults(searchResult)
                } else {
                    hasLoadedResults = true
                    when {
                        fragmentType == FragmentType.MENTIONS && !loadingMore -> {
                            binding.mentionsContainer.visibility = View.VISIBLE
                        }
                        fragmentType == FragmentType.SEARCH && !loadingMore -> {
                            binding.loadingState.root.visibility = View.VISIBLE
                        }
                    }
                    loadingMore = false
                }

                when {
                    (searchResult.page?.messages?.size ?: 0) < ChannelApi.PAGE_SIZE && (searchResult.page?.total ?: 0) < ChannelApi.PAGE_SIZE -> {
                        loadMoreMessages()
                    }
                }

                if (fragmentType == FragmentType.SEARCH) {
                    trackSearchResult(searchResult.page!!.messages)
                }
            }
            is SearchResult.SearchError -> {
                // An error leaves the adapter contents and hasLoadedResults as they were.
                ScreenTracker.trackScreenView()
                binding.emptyState.root.visibility = View.GONE
                (activity as MessageActivity).setSearchLoading(false)
                adapter?.removeLoadingFooter()
                // The failed page may be asked for again
                loadingMore = false
            }
            null -> {}
        }
    }

    private fun applyResults(searchResult: SearchResult.SearchSuccess) {
        adapter?.removeLoadingFooter()
        // Measured before setMessages, so it reflects the list before this page; hidden rows do
        // not count.
        val verifiedMessages = adapter?.messages?.filterNot { it.isHidden }
        val wasEmpty = verifiedMessages?.isEmpty() ?: true
        adapter?.setMessages(searchResult.page!!.messages!!,
            toBottom = false,
            replace = refreshRequested)

        refreshRequested = false
        Log.e("API_call_1",adapter?.messages.toString())

        if (wasEmpty)
            // On a first fill it scrolls to the last index; with 15 messages, that is position 14.
            binding.recyclerView.scrollToPosition(adapter?.messages?.size!! - 1)
        adapter?.removeLoadingFooter()
        loadingMore = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated.
        EventBus.getDefault().unregister(this)
        // A new view puts its own watchers on the field
        searchWatchers.forEach { searchHeader.searchEditText.removeTextChangedListener(it) }
        searchWatchers.clear()
    }

    /**
     * The bus delivers each posted MessageItem on the main thread while the view exists and hands
     * it to the parent fragment together with this adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketReactionEvent(reaction: MessageItem) {
        (parentFragment as MessageFragment).applyReactionEvent(reaction, adapter)
    }

    private fun onSearchFocusChanged(
        editText: EditText,
        headerView: UnSearchAndMentionHeader,
        view: View,
        hasFocus: Boolean
    ) {

        // Both focus states reset the left icon. Focus turns the cancel button and the text black;
        // losing focus turns them neutral.
        editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search,0,0,0)
        headerView.cancelBtn.setColorFilter(editText.context.resources.getColor(if(hasFocus) R.color.black else R.color.colorNeutral90))
        FormatUtils.setTextColorRes(editText,if(hasFocus) R.color.black else R.color.colorNeutral90)
    }

    /**
     * Records a click only in search mode, and only once both a query and a channel name are set.
     * searchQuery is set only after a search of at least three characters.
     */
    fun trackMessageClick(messageUuid: String) {
        if (fragmentType == FragmentType.SEARCH) {
            if (searchQuery != null && channelName != null)
                CommunityTracker.trackMessageClick(analyticsCategory, searchQuery!!, channelName!!, messageUuid)
        }
    }

    /**
     * This makes the mentions request use the user-id cursor and makes setMessages scroll to the
     * start. applyResults resets the flag. The list starts again, so paging may go on.
     */
    fun forceRefresh() {
        // In search mode the cursor still comes from the adapter contents; only the replace flag
        // passed to setMessages differs.
        refreshRequested = true
        hasLoadedResults = false
        fetchMessages()
    }
}
