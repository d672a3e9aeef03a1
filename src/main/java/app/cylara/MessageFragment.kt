/*
 * Runs a chat screen for one channel, or for one message's reply thread when a parent message is
 * passed in, and shows its messages in a reversed list with paging, reactions, mentions,
 * attachments and voice recordings. Requests go out as ChannelViewEvent values to the
 * ChannelViewModel, and answers come back through renderState, which hands each non-null part of
 * the state to its own renderer. Socket messages, reactions and block changes arrive over
 * EventBus, but only between onStart and onStop. The nested classes are listeners and callbacks
 * that hold a reference to the fragment and call back into its methods. The fragment's fields hold
 * paging, recording and cropping state across these callbacks.
 */
package app.cylara

import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.AttachmentAdapter
import app.channel.BaseChannelFragment
import app.channel.ChannelViewEvent
import app.channel.ChannelViewModel
import app.channel.ChannelViewState
import app.channel.MessagesState
import app.channel.ReactionState
import app.channel.SendState
import app.community.databinding.FragmentMessageBinding
import app.community.messages.MessageAdapter
import app.models.ChannelModel
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageOptions
import com.google.android.material.chip.Chip
import com.mathongo.courses.R
import model.MessageItem
import models.MediaItem
import app.collections.MessageBlockEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import permissions.PermissionRequester
import util.SharedFiles
import util.SessionManager
import utils.CommunityTracker
import java.io.File
import android.graphics.Rect
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import app.cylara.crop.CropOptionsBuilder
import app.cylara.event.PermissionResult
import app.cylara.selector.MemberSelector
import com.canhub.cropper.CropImageView
import com.community.activities.AudioRoomsActivity
import kotlin.jvm.internal.Ref
import model.Member
import model.MessageModel
import mvi.LogTags
import util.CropSettings
import util.FormatUtils

/**
 * The type arguments tie the base fragment to the channel state, event and view model types used
 * below.
 */
class MessageFragment : BaseChannelFragment<ChannelViewState, ChannelViewEvent, ChannelViewModel>() {
    class CylaRaLauncher(
        private val fragment: MessageFragment
    ) : MemberSelector.MemberSelectListener {
        /**
         * Opens AudioRoomsActivity for the chosen member, passing the current channel as "CHANNEL"
         * and the member as "USER".
         */
        override fun onMemberSelected(member: Member) {
            fragment.startActivity(
                Intent(
                    fragment.requireActivity(),
                    AudioRoomsActivity::class.java
                )
                    .putExtra("CHANNEL", fragment.channel)
                    .putExtra("USER", member)
            )
        }
    }

    /**
     * Runs after storage access is granted. The isAudio flag given by the caller picks the audio
     * picker or the generic file picker.
     */
    class StorageGrantedHandler(
        private val isAudio: Boolean,
        private val fragment: MessageFragment
    ) : (PermissionResult) -> Unit {
        fun applyState(event: PermissionResult) {
            // The event is not read; only the isAudio flag chooses between the audio picker and
            // the file picker.
            if (isAudio) fragment.openAudioPicker()
            else fragment.openFilePickerAction()
        }

        override fun invoke(event: PermissionResult) = applyState(event)
    }

    /**
     * The denied path opens the same picker as the granted path, so the user can still pick
     * through the system picker.
     */
    class StorageDeniedHandler(
        private val isAudio: Boolean,
        private val fragment: MessageFragment
    ) : (PermissionResult) -> Unit {
        fun applyState(event: PermissionResult) {
            if (isAudio) fragment.openAudioPicker()
            else fragment.openFilePickerAction()
        }

        override fun invoke(event: PermissionResult) = applyState(event)
    }

    class AttachmentLongClickListener(
        private val message: MessageModel,
        private val fragment: MessageFragment
    ) : View.OnLongClickListener {
        /**
         * Always returns true, so the long press is consumed either way. The actions sheet only
         * opens for messages that have attachments.
         */
        override fun onLongClick(v: View?): Boolean {
            return if (message.attachments.isNullOrEmpty()) {
                true
            } else {
                fragment.showMessageActions(message)
                true
            }
        }
    }

    /**
     * Only logs scroll direction by comparing the new and old vertical offsets. A third line is
     * logged when scrollY equals the view's measured height minus its first child's measured
     * height.
     */
    class ScrollLogger : NestedScrollView.OnScrollChangeListener {
        override fun onScrollChange(
            v: NestedScrollView?,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {
            if (scrollY > oldScrollY) Log.i(LogTags.tag(this), "Scroll DOWN")
            if (scrollY < oldScrollY) Log.i(LogTags.tag(this), "Scroll UP")
            if (v != null && scrollY == v.measuredHeight - v.getChildAt(0).measuredHeight) {
                Log.i(LogTags.tag(this), "BOTTOM SCROLL")
            }
        }
    }

    /**
     * Sets up a rectangular crop with a 1 aspect ratio for an image chosen in the picker, and
     * starts it with the picker result's data Uri, which may be null.
     */
    class CropIntentConfigurator(
        private val uri: Uri,
        private val intent: Intent?
    ) : (CropOptionsBuilder) -> Unit {
        fun configure(options: CropOptionsBuilder) {
            options
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setImageUri(uri)
                .setAspectRatio(1)
                .start(intent?.data)
        }

        override fun invoke(options: CropOptionsBuilder) = configure(options)
    }

    /**
     * Uses the same crop shape and aspect ratio as CropIntentConfigurator, but starts with
     * CropSettings.defaultOptions(). It serves re-crops of an image that is already attached.
     */
    class CropDefaultConfigurator(
        private val uri: Uri
    ) : (CropOptionsBuilder) -> Unit {
        fun configure(options: CropOptionsBuilder) {
            options
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setImageUri(uri)
                .setAspectRatio(1)
                .start(CropSettings.defaultOptions())
        }

        override fun invoke(options: CropOptionsBuilder) = configure(options)
    }

    /**
     * Watches global layout changes to tell when the soft keyboard opens, and then scrolls the
     * message list to the newest item.
     */
    class KeyboardVisibilityListener(
        private val view: View,
        private val fragment: MessageFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * The rectangle is reused on every layout pass to receive the visible window frame.
         */
        private val visibleFrame = Rect()
        private val baseHeight = 100
        /**
         * Gives 148 dp: a keyboard shorter than this is treated as closed.
         */
        private val thresholdDp = baseHeight + 48
        /**
         * Holds the last detected state, so work is done only when the state flips.
         */
        private var keyboardVisible = false

        /**
         * Position 0 is the newest message because the list is reverse-laid-out. The scroll is
         * skipped inside a thread or when a one-time suppression is set, and that suppression is
         * always cleared afterwards.
         */
        private fun MessageFragment.scrollListToTop() {
            if (!isScrollSuppressed(this) && !isReplying) {
                binding.messagesRecycler.scrollToPosition(0)
            }
            setSuppressNextScroll(this, false)
        }

        override fun onGlobalLayout() {
            // The keyboard counts as shown when the hidden part of the root view exceeds the dp threshold
            val thresholdPx =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    thresholdDp.toFloat(),
                    view.resources.displayMetrics
                )
            view.getWindowVisibleDisplayFrame(visibleFrame)
            // Hidden height is the root height minus the visible frame's height. For example, a
            // 2000 px root with a 1200 px visible frame gives 800 px.
            val keyboardHeight = view.rootView.height - (visibleFrame.bottom - visibleFrame.top)
            val state = keyboardHeight >= thresholdPx
            // Repeated layout passes in the same state return here, so the scroll below fires once
            // per opening.
            if (state == keyboardVisible) {
                if (keyboardVisible) Log.i("Keyboard state", "Ignoring global layout change...")
                return
            }

            keyboardVisible = state
            if (keyboardVisible) {
                // The 100 ms delay lets the list finish resizing to the smaller window before it
                // scrolls.
                Handler(Looper.getMainLooper())
                    .postDelayed(
                        { fragment.scrollListToTop() },
                        100
                    )
            }

            Log.d(LogTags.tag(this), "onGlobalLayout: $keyboardVisible")
        }
    }

    /**
     * Tracks typing in the message input to drive the mention picker and the input action buttons.
     * The two IntRef holders carry the text length from beforeTextChanged to onTextChanged.
     */
    class MentionTextWatcher(
        private val beforeLength: Ref.IntRef,
        private val afterLength: Ref.IntRef,
        private val fragment: MessageFragment
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            Log.d(LogTags.tag(this), "beforeTextChanged: ")
            beforeLength.element = s?.length ?: 0
        }

        /**
         * Any exception thrown while handling a change is printed, and the change is otherwise
         * ignored.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            try {
                afterLength.element = s?.length ?: 0
                // A shorter text means a deletion, so the picker is told the new cursor end.
                if (beforeLength.element > afterLength.element) {
                    fragment.mentionsFragment?.updateCursor(fragment.binding.messageInput.selectionEnd)
                }
                // While the fragment itself is writing a mention into the input, the search logic
                // below is skipped.
                if (MentionSearcher.isSuppressed()) return
                Log.d(LogTags.tag(this), "onTextChanged: $s")
                Log.d(
                    LogTags.tag(this),
                    "onTextChanged: startIndex $start : " + if ((s?.length ?: 0) > start) s.toString()[start] else ""
                )
                val text = fragment.binding.messageInput.text.toString()
                fragment.updateAttachmentVisibility()
                if (text.length > start) {
                    val c = text[start]
                    // An '@' starts a mention when it starts the text or follows a space
                    if (c == '@' && (start == 0 || text[start - 1] == ' ')) {
                        fragment.mentionsFragment?.isSearching = true
                        fragment.mentionsFragment?.startIndex = start
                        Log.d(
                            LogTags.tag(this),
                            "onTextChanged: @ searching ${fragment.mentionsFragment?.isSearching}"
                        )
                    }
                }
                // The query runs from the '@' to just after the changed character. For example,
                // with '@' at 3 and "j" typed at 4, the query is text.substring(3, 5), which is
                // "@j".
                if (fragment.mentionsFragment?.isSearching == true) {
                    var end = start + 1
                    // This keeps end within the text when start sits at its end.
                    if (end > text.length) end = start
                    Log.d(
                        LogTags.tag(this),
                        "onTextChanged: search index ${fragment.mentionsFragment?.startIndex} : " +
                                text.substring(fragment.mentionsFragment!!.startIndex, end)
                    )
                    fragment.mentionsFragment?.query =
                        text.substring(fragment.mentionsFragment!!.startIndex, end)
                }

                // This is the only place the input actions are hidden. updateAttachmentVisibility
                // only ever shows them.
                if (fragment.binding.messageInput.text == null || fragment.binding.messageInput.text?.isEmpty() == true) {
                    fragment.binding.inputActions.visibility = View.GONE
                }
                advanceScroll(fragment)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun afterTextChanged(s: Editable?) {
            afterLength.element = s?.length ?: 0
        }
    }

    /**
     * Together with the next two classes, these supply the ViewModelLazy inputs. The store comes
     * from the owner, and the factory comes from the owner's default factory if it has one,
     * otherwise from the fragment's own.
     */
    class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
        override fun invoke(): Fragment = fragment
    }

    class ViewModelStoreProvider(
        private val ownerProducer: () -> ViewModelStoreOwner
    ) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
    }

    class DefaultFactoryProvider(
        private val ownerProducer: () -> Any,
        private val fragment: Fragment
    ) : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory =
            (ownerProducer() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: fragment.defaultViewModelProviderFactory
    }

    /**
     * The countdown is used as a recording clock: each tick shows the elapsed time, and the end
     * stops the recording.
     */
    class CountdownTimer(
        private val millis: Long,
        private val fragment: MessageFragment
    ) : CountDownTimer(millis, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Elapsed seconds equal the total minus the remaining time. For example, 120000 −
            // 115000 ms shows 5 seconds.
            fragment.binding.timerText.text =
                FormatUtils.formatDuration(((millis - millisUntilFinished) / 1000).toInt())
        }

        override fun onFinish() {
            // At the limit the recording is stopped and attached just as a manual stop would do.
            fragment.stopProgressTimer()
        }
    }

    /**
     * The view model is scoped to this fragment's own ViewModelStore, so each thread screen gets
     * its own instance.
     */
    override val viewModel: ChannelViewModel by ViewModelLazy(
        ChannelViewModel::class,
        ViewModelStoreProvider(FragmentProvider(this)),
        DefaultFactoryProvider(FragmentProvider(this), this)
    )

    lateinit var binding: FragmentMessageBinding
    /**
     * This is set from the arguments in onViewCreated and is only read by other classes.
     */
    var channel: ChannelModel? = null
        private set
    /** The message whose reply thread this screen shows; null for the channel itself. */
    private var threadParent: MessageModel? = null
    val isReplying: Boolean get() = threadParent != null
    /**
     * The list is reverse-laid-out: index 0 is the newest row, and higher indices are older rows.
     */
    var messageAdapter: MessageAdapter? = null
    var mentionsFragment: MentionPickerFragment? = null
    /** Set by the message actions' reply, so closing them opens that message's thread. */
    var replyRequested: String? = null
    /**
     * The pending files for the next send. The same list is handed to the AttachmentAdapter, and
     * each change here is followed by notifyDataSetChanged.
     */
    private val attachments = ArrayList<MediaItem>()
    private var attachmentAdapter: AttachmentAdapter? = null
    /**
     * When true, the next keyboard opening leaves the list where it is. It is reset after that
     * keyboard check.
     */
    private var suppressNextScroll = false
    /**
     * True from the moment a page is requested until it loads or fails, so only one page request
     * is in flight at a time.
     */
    private var loadingPage = false
    /**
     * True while the server reports more messages beyond those already loaded.
     */
    private var hasMore = false
    /**
     * Limits the notification prompt row to once per fragment instance.
     */
    private var promptShown = false
    private var recorder: MediaRecorder? = null
    private var recording: File? = null
    private var timer: CountDownTimer? = null
    /**
     * The path of the attachment being re-cropped. A successful crop replaces that attachment, and
     * any result clears this field.
     */
    private var recropPath: String? = null
    /**
     * Kept so onDestroyView can remove the same listener from the view tree.
     */
    private var keyboardListener: KeyboardVisibilityListener? = null

    private val cropLauncher = registerForActivityResult(CropImageContract()) { result ->
        if (result.isSuccessful) {
            // This drops the original image before adding the cropped copy, so a re-crop does not
            // duplicate the attachment.
            recropPath?.let { path -> attachments.removeAll { it.path == path } }
            addAttachment(result.getUriFilePath(requireContext(), true))
        }
        recropPath = null
    }

    private val pickLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data ?: return@registerForActivityResult
        // Images are cropped to a square before they are attached. Any other type is copied into
        // the cache directory and attached as is.
        if (requireContext().contentResolver.getType(uri)?.startsWith("image/") == true) {
            CropIntentConfigurator(uri, result.data).invoke(CropOptionsBuilder(cropLauncher))
        } else {
            addAttachment(copyToCache(uri))
        }
    }

    companion object {
        /**
         * Recordings stop on their own after 120 seconds.
         */
        private const val MAX_RECORDING_MS = 120_000L

        /**
         * The channel and optional thread parent travel in the arguments, so the screen can be
         * rebuilt from them after recreation.
         */
        fun newInstance(channel: ChannelModel?, parent: MessageModel? = null) = MessageFragment().apply {
            arguments = Bundle().apply {
                putParcelable("CHANNEL", channel)
                putParcelable("PARENT", parent)
            }
        }

        /** Whether the list must stay where it is the next time the keyboard opens. */
        fun isScrollSuppressed(fragment: MessageFragment) = fragment.suppressNextScroll

        /**
         * This is called with true when message actions close, and called with false by the
         * keyboard listener after each check.
         */
        fun setSuppressNextScroll(fragment: MessageFragment, suppress: Boolean) {
            fragment.suppressNextScroll = suppress
        }

        /** Keeps the newest message in view while typing. */
        fun advanceScroll(fragment: MessageFragment) = fragment.binding.messagesRecycler.scrollToPosition(0)
    }

    /** Set while the app itself writes into the input, so that change starts no mention search. */
    object MentionSearcher {
        var suppressed = false

        fun isSuppressed() = suppressed
    }

    /**
     * The binding is kept in a lateinit field. Listeners and renderers read it once the view
     * exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMessageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        channel = arguments?.getParcelable("CHANNEL")
        threadParent = arguments?.getParcelable("PARENT")
        val activity = requireActivity() as AppCompatActivity
        messageAdapter = MessageAdapter(activity, this, arrayListOf())
        // reverseLayout = true puts position 0, the newest message, at the bottom of the screen.
        binding.messagesRecycler.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, true)
        binding.messagesRecycler.adapter = messageAdapter
        binding.messagesRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The list cannot scroll further up once the oldest loaded row is in view, and
                // that triggers the next page.
                if (!recyclerView.canScrollVertically(-1)) loadOlder()
            }
        })
        attachmentAdapter = AttachmentAdapter(activity, attachments, null).apply {
            onRemoved = { updateAttachmentVisibility() }
            // Only image attachments can be re-cropped with a long press.
            onLongPress = { item -> if (item.type == "image") recrop(item.path) }
        }
        binding.attachmentsList.adapter = attachmentAdapter
        // An existing picker is reused when the child fragment manager has restored one, so a
        // second one is not added.
        mentionsFragment = childFragmentManager.findFragmentById(R.id.mentions_container) as? MentionPickerFragment
            ?: MentionPickerFragment().also { childFragmentManager.beginTransaction().replace(R.id.mentions_container, it).commit() }
        binding.messageInput.addTextChangedListener(MentionTextWatcher(Ref.IntRef(), Ref.IntRef(), this))
        binding.btnSend.setOnClickListener { send() }
        binding.btnAttach.setOnClickListener { ChooseAttachmentDialog.newInstance().show(childFragmentManager, "attach") }
        // A tap starts recording when no timer is running and stops it otherwise. A long press
        // opens the audio file picker instead.
        binding.btnRecord.setOnClickListener { if (timer == null) startRecording() else stopProgressTimer() }
        binding.btnRecord.setOnLongClickListener { requestStoragePermission(true); true }
        val suggestions = channel?.suggestions
        // Suggestions only show in the channel itself, and only when the channel has some.
        binding.suggestionsScroll.visibility = if (suggestions.isNullOrEmpty() || isReplying) View.GONE else View.VISIBLE
        binding.suggestionsChip.setOnClickListener {
            MessageSuggestionsSheet.newInstance(suggestions).show(childFragmentManager, "suggestions")
        }
        threadParent?.let { parent ->
            binding.threadScroll.visibility = View.VISIBLE
            binding.threadScroll.setOnScrollChangeListener(ScrollLogger())
            // The header is only added when none is present, since a restored child fragment
            // already exists.
            if (childFragmentManager.findFragmentById(R.id.thread_header) == null) showThreadHeader(parent)
        }
        keyboardListener = KeyboardVisibilityListener(view, this).also { view.viewTreeObserver.addOnGlobalLayoutListener(it) }
        viewModel.handle(ChannelViewEvent.LoadMembers(channel?.id))
        // Skip 0 requests the first, newest page and replaces the list.
        load(0)
    }

    override fun onStart() {
        super.onStart()
        // Socket and block events reach the @Subscribe methods only while the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroyView() {
        binding.root.viewTreeObserver.removeOnGlobalLayoutListener(keyboardListener)
        // Stopping here also attaches any recording that is still in progress.
        if (timer != null) stopProgressTimer()
        super.onDestroyView()
    }

    override fun renderState(viewState: ChannelViewState) {
        viewState.messages?.let { renderMessages(it) }
        viewState.sending?.let { renderSending(it) }
        viewState.reaction?.let { renderReaction(it) }
        viewState.members?.let { mentionsFragment?.members = it }
    }

    /**
     * Sets the in-flight flag before sending the request. The flag is cleared in renderMessages
     * when the page loads or fails.
     */
    private fun load(skip: Int) {
        loadingPage = true
        viewModel.handle(ChannelViewEvent.LoadMessages(channel?.id, threadParent?.id, skip))
    }

    /** The next page of older messages, once the oldest loaded one is in view. */
    private fun loadOlder() {
        if (loadingPage || !hasMore) return
        // The skip counts only real messages, leaving out rows without an id and loading rows. For
        // example, 30 loaded messages plus a footer give skip 30.
        load(messageAdapter?.messages?.count { it.id != null && !it.isLoading } ?: 0)
    }

    private fun renderMessages(state: MessagesState) {
        val adapter = messageAdapter ?: return
        // The full-screen loader is only for the first page. Later pages show a footer row at the
        // top instead.
        binding.loadingView.visibility = if (state is MessagesState.Loading && state.skip == 0) View.VISIBLE else View.GONE
        when (state) {
            is MessagesState.Loading -> if (state.skip > 0) adapter.addLoadingFooterTop()
            is MessagesState.Loaded -> {
                loadingPage = false
                adapter.removeLoadingFooter()
                val messages = state.page.messages ?: arrayListOf()
                // For example, skip 20 with 20 messages and a total of 45 leaves more to load.
                // Skip 40 with 5 messages reaches 45, so no more remain.
                hasMore = state.skip + messages.size < (state.page.total ?: 0)
                val rows = ArrayList(messages)
                // The channel's first message is preceded by its welcome row
                if (!hasMore && !isReplying) rows.add(MessageModel(isWelcome = true))
                // The first page replaces the rows, and later pages are merged into the existing
                // list.
                adapter.setMessages(rows, toBottom = true, replace = state.skip == 0)
                // The empty text only shows when the first page comes back with nothing.
                binding.emptyText.visibility = if (state.skip == 0 && messages.isEmpty()) View.VISIBLE else View.GONE
            }
            is MessagesState.Failed -> {
                loadingPage = false
                adapter.removeLoadingFooter()
                FormatUtils.showToast(requireContext(), getString(R.string.chat_load_failed))
            }
        }
    }

    private fun send() {
        val content = binding.messageInput.text.toString().trim()
        val files = attachments.mapNotNull { it.path }
        // Nothing is sent when the trimmed text is empty and no attachment has a path.
        if (content.isEmpty() && files.isEmpty()) return
        // The button stays disabled until renderSending receives the outcome.
        binding.btnSend.isEnabled = false
        viewModel.handle(ChannelViewEvent.SendMessage(channel?.id, content, threadParent?.id, files))
    }

    private fun renderSending(state: SendState) {
        binding.btnSend.isEnabled = true
        when (state) {
            is SendState.Sent -> {
                binding.messageInput.text.clear()
                attachments.clear()
                attachmentAdapter?.notifyDataSetChanged()
                updateAttachmentVisibility()
                binding.emptyText.visibility = View.GONE
                // The sent message may already be in the list from the socket event, so it is only
                // added when its id is missing.
                if (messageAdapter?.messages?.none { it.id == state.message.id } == true) messageAdapter?.add(state.message)
                // After a first message, the member is offered notifications of its replies
                if (!promptShown && !isReplying && !notificationsAllowed()) {
                    promptShown = true
                    messageAdapter?.add(MessageModel(isNotificationPrompt = true))
                }
                binding.messagesRecycler.scrollToPosition(0)
            }
            is SendState.Failed ->
                FormatUtils.showToast(requireContext(), getString(R.string.message_not_sent, state.error ?: ""))
        }
    }

    /**
     * Below API 33 the notification permission is not a runtime permission, so it is treated as
     * allowed.
     */
    private fun notificationsAllowed() = Build.VERSION.SDK_INT < 33 ||
        ContextCompat.checkSelfPermission(requireContext(), "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED

    private fun renderReaction(state: ReactionState) {
        when (state) {
            is ReactionState.Applied -> {
                // The thread parent is shown in the header rather than in the list. A reaction on
                // it updates the parent's own list and rebuilds the header.
                val parent = threadParent
                if (parent != null && parent.id == state.messageId) {
                    if (state.reaction.isAdd) addReaction(parent, state.reaction) else removeReaction(parent, state.reaction)
                    showThreadHeader(parent)
                } else {
                    applyReactionEvent(state.reaction, messageAdapter)
                }
            }
            is ReactionState.Refused ->
                FormatUtils.showToast(requireContext(), getString(R.string.reaction_not_saved, state.error ?: ""))
        }
    }

    private fun showThreadHeader(parent: MessageModel) {
        // The updated parent is written back into the arguments, so a recreated screen shows its
        // current reactions.
        arguments?.putParcelable("PARENT", parent)
        childFragmentManager.beginTransaction().replace(R.id.thread_header, MessageItemFragment.newInstance(parent)).commit()
    }

    /**
     * A chip per emoji with its count, the user's own marked; a tap adds or takes back the user's
     * reaction, a long press shows who reacted.
     */
    fun renderReactions(message: MessageModel, container: ViewGroup) {
        container.removeAllViews()
        // Each group holds the reactions of one kind, and group[0] supplies that kind's type and
        // emoji.
        val groups = FormatUtils.groupReactions(message.reactions).values.toList()
        val me = SessionManager.getCurrentUserId()
        // More than 10 kinds show the first 10 and a chip that shows the rest
        val shown = if (message.isExpanded) groups else groups.take(10)
        for (group in shown) {
            val mine = group.any { it.member?.userId == me }
            container.addView(Chip(container.context).apply {
                text = "${emojiOf(group[0].type) ?: group[0].emoji} ${group.size}"
                if (mine) setChipBackgroundColorResource(R.color.colorPrimary80)
                setOnClickListener { toggleReaction(message, group[0].emoji, group[0].type) }
                setOnLongClickListener { ReactionsDialogFragment.newInstance(message).show(childFragmentManager, "reactions"); true }
            })
        }
        // For example, 13 groups show 10 chips and a "+3" chip. Tapping it marks the message
        // expanded and renders all 13.
        if (shown.size < groups.size) container.addView(Chip(container.context).apply {
            text = "+${groups.size - shown.size}"
            setOnClickListener {
                message.isExpanded = true
                renderReactions(message, container)
            }
        })
    }

    /**
     * The type is read as hyphen-separated hex code points joined into one string. A null type or
     * a part that is not hex gives null, and the caller then uses the stored emoji.
     */
    private fun emojiOf(hex: String?) =
        runCatching { hex!!.split('-').joinToString("") { String(Character.toChars(it.toInt(16))) } }.getOrNull()

    /** Adds the user's reaction of this kind to the message, or takes it back if they had given it. */
    fun toggleReaction(message: MessageModel, emoji: String?, type: String?) {
        val me = SessionManager.getCurrentUserId()
        // The user's own reaction is matched by type and user id. The event's last argument is
        // true to add and false to take back.
        val mine = message.reactions?.any { it.type == type && it.member?.userId == me } == true
        viewModel.handle(ChannelViewEvent.React(message, emoji, type, !mine))
    }

    /**
     * This builds a new list, so the model receives a fresh reference. A reaction of the same type
     * from the same user is not added twice.
     */
    fun addReaction(message: MessageModel, reaction: MessageItem) {
        val reactions = ArrayList(message.reactions ?: emptyList())
        if (reactions.none { sameReaction(it, reaction) }) reactions.add(reaction)
        message.reactions = reactions
    }

    fun removeReaction(message: MessageModel, reaction: MessageItem) {
        // A null reaction list stays null.
        message.reactions = message.reactions?.filterNot { sameReaction(it, reaction) }
    }

    /**
     * Two reactions match when both the type and the reacting user's id are equal. The emoji text
     * is not compared.
     */
    private fun sameReaction(a: MessageItem, b: MessageItem) = a.type == b.type && a.member?.userId == b.member?.userId

    /** A reaction added or removed elsewhere, applied to the message in the given list. */
    fun applyReactionEvent(reaction: MessageItem, adapter: MessageAdapter?) {
        // A message that is not in the list is left alone.
        val position = adapter?.messages?.indexOfFirst { it.id == reaction.messageId } ?: -1
        if (position >= 0) adapter?.updateReaction(position, reaction)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketReactionEvent(reaction: MessageItem) = applyReactionEvent(reaction, messageAdapter)

    /** A message posted elsewhere: a new row here, or a new reply under its parent's row. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketMessageEvent(message: MessageModel) {
        val adapter = messageAdapter ?: return
        // Messages from other channels and messages already in the list are ignored.
        if (message.channel?.uid != channel?.id || adapter.messages.any { it.id == message.id }) return
        // In a thread only replies to its parent match. In the channel, where threadParent is
        // null, only messages without a parentId match.
        if (message.parentId == threadParent?.id) {
            adapter.add(message)
        } else if (!isReplying) {
            val position = adapter.messages.indexOfFirst { it.id == message.parentId }
            // A reply to a listed message only adds its author to that row's reply users.
            if (position >= 0) adapter.addReplyUser(position, message.member)
        }
    }

    /** Its author blocked or unblocked from a sheet: their messages here are hidden, or shown again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageBlockEvent(event: MessageBlockEvent) {
        val adapter = messageAdapter ?: return
        val author = event.message?.member?.userId ?: return
        // Every message by the same user id is updated, not just the message from the event.
        adapter.messages.forEach { if (it.member?.userId == author) it.isBlocked = event.isBlocked }
        adapter.notifyDataSetChanged()
    }

    fun openReplyThread(message: MessageModel, source: String, fromList: Boolean = false) {
        // A thread never opens inside another thread. When the request comes from a list, the
        // thread screen is popped and the call is repeated on the channel screen in the same
        // container.
        if (isReplying && fromList) {
            // A search result or a mention tapped in a thread opens in the channel: the thread closes first.
            val (fm, container) = parentFragmentManager to id
            // The primary navigation fragment is cleared and committed at once, before the
            // immediate pop.
            fm.beginTransaction().setPrimaryNavigationFragment(null).commitNow()
            fm.popBackStackImmediate()
            return (fm.findFragmentById(container) as MessageFragment).openReplyThread(message, source, true)
        }
        // A message without an id has no thread to open.
        if (isReplying || message.id == null) return
        CommunityTracker.trackEvent("reply_thread", if (fromList) "$source (list)" else source)
        // The thread replaces this screen in the same container and joins the back stack, so Back
        // returns to the channel.
        parentFragmentManager.beginTransaction().replace(id, newInstance(channel, message)).addToBackStack(null).commit()
    }

    /** After the message actions close: the keyboard resizes the screen again, and a chosen reply opens its thread. */
    fun enterReplyMode(activity: AppCompatActivity, message: MessageModel) {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // This keeps the list from jumping when the keyboard reopens after the sheet.
        setSuppressNextScroll(this, true)
        // The thread only opens when the sheet's reply was requested for this very message, and
        // the request is consumed here.
        if (replyRequested != null && replyRequested == message.id) {
            replyRequested = null
            openReplyThread(message, "message_actions")
        }
    }

    fun showMessageActions(message: MessageModel) {
        val activity = requireActivity() as AppCompatActivity
        MessageActionsSheet.newInstance(message, object : MessageActionsSheet.DismissListener {
            // The dismissed flag is not read, so every dismissal runs enterReplyMode.
            override fun onDismiss(dismissed: Boolean) = enterReplyMode(activity, message)
        }, null).show(childFragmentManager, "tag_sheet_transaction_fragment")
    }

    fun getChannelId(): String? = channel?.id

    fun getAdapter(): MessageAdapter? = messageAdapter

    fun isMentionsVisible() = mentionsFragment?.isSearching == true

    /** Starts a mention at the cursor: the member list opens as the "@" is typed. */
    fun showMentions() {
        val input = binding.messageInput
        val at = input.selectionEnd.coerceAtLeast(0)
        // A space goes before the "@" when the cursor follows a character other than a space. For
        // example, "hi" with the cursor at 2 becomes "hi @".
        input.text.insert(at, if (at > 0 && input.text[at - 1] != ' ') " @" else "@")
        input.requestFocus()
    }

    /** Replaces the "@query" being typed with the member's handle. */
    fun insertMention(member: Member) {
        val picker = mentionsFragment ?: return
        val input = binding.messageInput
        // The end is clamped to lie between the '@' and the text's end. For example, with "hi
        // @jo", startIndex 3 and the cursor at 6, the range 3..6 is replaced.
        val end = input.selectionEnd.coerceIn(picker.startIndex, input.text.length)
        // The flag makes the text watcher skip its search logic while the handle is written in.
        MentionSearcher.suppressed = true
        input.text.replace(picker.startIndex, end, "@${member.username} ")
        MentionSearcher.suppressed = false
        picker.isSearching = false
    }

    fun getAttachmentAdapter() = attachmentAdapter

    fun addAttachment(path: String?) {
        // A failed copy or crop arrives as null and adds nothing.
        if (path == null) return
        attachments.add(MediaItem(path, SharedFiles.getFileType(path)).apply { isSelected = true })
        attachmentAdapter?.notifyDataSetChanged()
        updateAttachmentVisibility()
    }

    /** The attachment strip shows while there are attachments; sending is offered once there is something to send. */
    fun updateAttachmentVisibility() {
        binding.attachmentsList.visibility = if (attachments.isEmpty()) View.GONE else View.VISIBLE
        // This only ever shows the input actions. The text watcher hides them once the input is
        // empty.
        if (attachments.isNotEmpty() || binding.messageInput.text.isNotEmpty()) binding.inputActions.visibility = View.VISIBLE
    }

    /** Crops a picture again; the crop replaces it among the attachments. */
    private fun recrop(path: String?) {
        // A null path returns before any crop starts.
        recropPath = path ?: return
        CropDefaultConfigurator(Uri.fromFile(File(path))).invoke(CropOptionsBuilder(cropLauncher))
    }

    /**
     * Lets other classes start a crop with their own options. The result still goes through
     * cropLauncher and is attached on success.
     */
    fun cropImage(options: CropImageOptions) = CropOptionsBuilder(cropLauncher).start(options)

    /** The system picker needs no storage permission on newer systems, so it opens whatever the answer. */
    fun requestStoragePermission(isAudio: Boolean) {
        PermissionRequester.request(
            requireActivity() as AppCompatActivity, arrayOf("android.permission.READ_EXTERNAL_STORAGE"),
            StorageGrantedHandler(isAudio, this)
        ).onDenied(StorageDeniedHandler(isAudio, this))
    }

    fun openAudioPicker() = pick("audio/*")

    fun openFilePickerAction() = pick("*/*")

    /**
     * The result arrives in pickLauncher, which crops images and copies other files into the
     * cache.
     */
    private fun pick(type: String) =
        pickLauncher.launch(Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE))

    private fun copyToCache(uri: Uri): String? = runCatching {
        // The file is named after the last segment of the Uri, or "attachment" when there is none.
        // A later file with the same name overwrites it.
        val file = File(requireContext().cacheDir, uri.lastPathSegment?.substringAfterLast('/') ?: "attachment")
        // Any failure, including a null input stream, makes the method return null.
        requireContext().contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        file.path
    }.getOrNull()

    /** Records a voice message while the timer runs; stopping it attaches the recording. */
    private fun startRecording() {
        // The block only runs once the microphone permission is granted.
        PermissionRequester.request(requireActivity() as AppCompatActivity, arrayOf("android.permission.RECORD_AUDIO")) {
            val file = File(requireContext().cacheDir, "voice_${System.currentTimeMillis()}.m4a")
            // If setup or start fails, recorder stays null, but the file and timer are still set
            // up.
            recorder = runCatching {
                @Suppress("DEPRECATION")
                MediaRecorder().apply {
                    setAudioSource(MediaRecorder.AudioSource.MIC)
                    setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                    setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    setOutputFile(file.path)
                    prepare()
                    start()
                }
            }.getOrNull()
            recording = file
            binding.timerText.text = FormatUtils.formatDuration(0)
            binding.timerText.visibility = View.VISIBLE
            timer = CountdownTimer(MAX_RECORDING_MS, this).also { it.start() }
        }
    }

    /**
     * Safe to call when idle, since every step tolerates a null timer, recorder or recording.
     */
    fun stopProgressTimer() {
        timer?.cancel()
        timer = null
        binding.timerText.visibility = View.GONE
        // MediaRecorder.stop throws if nothing was recorded, so the error is swallowed and release
        // still runs.
        runCatching { recorder?.stop() }
        recorder?.release()
        recorder = null
        // Only a non-empty recording file becomes an attachment.
        recording?.takeIf { it.length() > 0 }?.let { addAttachment(it.path) }
        recording = null
    }
}
