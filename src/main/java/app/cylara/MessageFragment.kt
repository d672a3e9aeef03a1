package app.cylara

import android.content.Intent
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
import app.cylara.base.LogTags
import app.cylara.crop.CropOptionsBuilder
import app.cylara.event.RoomStateEvent
import app.cylara.model.Member
import app.cylara.model.MessageModel
import app.cylara.selector.MemberSelector
import app.cylara.util.CropSettings
import app.cylara.util.FormatUtils
import com.canhub.cropper.CropImageView
import com.community.activities.AudioRoomsActivity
import kotlin.jvm.internal.Ref

class MessageFragment {
    class CylaRaLauncher(
        private val fragment: MessageFragment
    ) : MemberSelector.MemberSelectListener {
        /**
         * The selected member and the fragment's channel go to the activity as the USER and
         * CHANNEL extras.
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

    class MuteToggleHandler(
        private val enabled: Boolean,
        private val fragment: MessageFragment
    ) : (RoomStateEvent) -> Unit {
        fun applyState(event: RoomStateEvent) {
            // The event is not read; only the enabled flag chooses between the audio picker and
            // the file picker.
            if (enabled) fragment.openAudioPicker()
            else fragment.openFilePickerAction()
        }

        override fun invoke(event: RoomStateEvent) = applyState(event)
    }

    class HandToggleHandler(
        private val enabled: Boolean,
        private val fragment: MessageFragment
    ) : (RoomStateEvent) -> Unit {
        fun applyState(event: RoomStateEvent) {
            if (enabled) fragment.openAudioPicker()
            else fragment.openFilePickerAction()
        }

        override fun invoke(event: RoomStateEvent) = applyState(event)
    }

    class MemberLongClickListener(
        private val message: MessageModel,
        private val fragment: MessageFragment
    ) : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            // The long click is always consumed; the action menu opens only when the message has
            // attachments.
            return if (message.attachments.isNullOrEmpty()) {
                true
            } else {
                fragment.showMessageActions(message)
                true
            }
        }
    }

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

    class KeyboardVisibilityListener(
        private val view: View,
        private val fragment: MessageFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        private val visibleFrame = Rect()
        private val baseHeight = 100
        /**
         * The threshold is 100 + 48 = 148dp, converted to pixels on each layout pass.
         */
        private val thresholdDp = baseHeight + 48
        private var keyboardVisible = false

        private fun MessageFragment.scrollListToTop() {
            // Position 0 is skipped while a reply is in progress, but the suppress flag below is
            // cleared on every call.
            if (!isReplyFlagged(this) && !isReplying) {
                binding.messagesRecycler.scrollToPosition(0)
            }
            setSuppressNextPlay(this, false)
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
            // Hidden height is the root view height minus the visible window frame; a root of
            // 2400px with a 1500px visible frame gives 900px hidden.
            val keyboardHeight = view.rootView.height - (visibleFrame.bottom - visibleFrame.top)
            val state = keyboardHeight >= thresholdPx
            // Only transitions between shown and hidden are handled; repeated layout passes in the
            // same state return here.
            if (state == keyboardVisible) {
                if (keyboardVisible) Log.i("Keyboard state", "Ignoring global layout change...")
                return
            }

            keyboardVisible = state
            // The list is scrolled only on the hidden-to-shown transition, 100ms later on the main
            // thread, never when the keyboard hides.
            if (keyboardVisible) {
                Handler(Looper.getMainLooper())
                    .postDelayed(
                        { fragment.scrollListToTop() },
                        100
                    )
            }

            Log.d(LogTags.tag(this), "onGlobalLayout: $keyboardVisible")
        }
    }

    class MentionTextWatcher(
        private val beforeLength: Ref.IntRef,
        private val afterLength: Ref.IntRef,
        private val fragment: MessageFragment
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            Log.d(LogTags.tag(this), "beforeTextChanged: ")
            beforeLength.element = s?.length ?: 0
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            try {
                afterLength.element = s?.length ?: 0
                // A shorter text than before means characters were removed, so the mentions cursor
                // is moved to the new selection end.
                if (beforeLength.element > afterLength.element) {
                    fragment.mentionsFragment?.updateCursor(fragment.binding.messageInput.selectionEnd)
                }
                // Length tracking and the cursor update above still run when searching is
                // suppressed; everything below is skipped.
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
                    // An '@' starts a mention when it is the whole text or follows a space
                    if (c == '@' && (text.length == 1 || (text.length > start - 1 && text[start - 1] == ' '))) {
                        fragment.mentionsFragment?.isSearching = true
                        fragment.mentionsFragment?.startIndex = start
                        Log.d(
                            LogTags.tag(this),
                            "onTextChanged: @ searching ${fragment.mentionsFragment?.isSearching}"
                        )
                    }
                }
                if (fragment.mentionsFragment?.isSearching == true) {
                    // The query runs from the '@' through the character at start, and includes the
                    // '@'. With "hi @al", startIndex 3 and start 5 it is "@al"; end is clamped to
                    // start when start+1 would pass the text length.
                    var end = start + 1
                    if (end > text.length) end = start
                    Log.d(
                        LogTags.tag(this),
                        "onTextChanged: search index ${fragment.mentionsFragment?.startIndex} : " +
                                text.substring(fragment.mentionsFragment!!.startIndex, end)
                    )
                    fragment.mentionsFragment?.query =
                        text.substring(fragment.mentionsFragment!!.startIndex, end)
                }

                // The input actions are hidden once the text is empty, and are not shown again
                // here.
                if (fragment.binding.messageInput.text == null || fragment.binding.messageInput.text?.isEmpty() == true) {
                    fragment.binding.inputActions.visibility = View.GONE
                }
                advanceScroll(fragment)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun afterTextChanged(s: Editable?) {
            // Text length is recorded again after the edit is applied.
            afterLength.element = s?.length ?: 0
        }
    }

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
        /**
         * Uses the owner's default factory when the owner provides one, otherwise the fragment's
         * own factory.
         */
        override fun invoke(): ViewModelProvider.Factory =
            (ownerProducer() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: fragment.defaultViewModelProviderFactory
    }

    class CountdownTimer(
        private val millis: Long,
        private val fragment: MessageFragment
    ) : CountDownTimer(millis, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // The timer text shows elapsed time, not remaining time: with millis 60000 and 45000
            // left it formats 15 seconds. Ticks arrive about once per 1000ms.
            fragment.binding.timerText.text =
                FormatUtils.formatDuration(((millis - millisUntilFinished) / 1000).toInt())
        }

        /**
         * On finish the progress timer is stopped through the fragment.
         */
        override fun onFinish() {
            fragment.stopProgressTimer()
        }
    }
}
