/*
 * Renders a chat list of rows, each shown as a loading placeholder, a date separator, a welcome
 * card, a notification prompt, a hidden-blocked notice or a full message with text, mentions,
 * assets, reactions, reply info and a course card. Binds, taps and positional updates all index
 * the mutable messageList, while the item count comes from an AsyncListDiffer that only
 * setMessages and the empty-list branch of add submit to. MessageViewHolder.bind picks the row's
 * layout, then onBindViewHolder attaches listeners that call back into the adapter by the holder's
 * current position. Message text goes through bindMessageText, setMessageText and
 * buildMentionText, which turn "< @name >" tokens into clickable MentionSpans.
 */
package app.community.messages

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.cylara.selector.MemberSelector

import app.cylara.MessageActionsSheet
import app.cylara.BlockUserBottomSheet
import app.cylara.MessageFragment
import app.cylara.UserProfileSheet
import app.community.databinding.LoadingItemBinding
import app.community.databinding.MessageItemBinding
import app.community.messages.adapters.GridAssetAdapter
import app.community.messages.adapters.AssetAdapter
import app.community.messages.adapters.LoadingViewHolder
import app.community.messages.adapters.MemberAvatarAdapter

import com.community.activities.MessageActivity

import io.noties.markwon.Markwon

import model.EmbedData
import model.LinkPreview
import model.MarkUnread
import model.MentionEntry
import model.MentionList
import model.MessageDeleted
import model.MessageItem
import model.MessageModel
import model.Member
import model.AssetModel

import mention.ui.MentionSearchFragment

import permissions.PermissionRequester

import com.mathongo.courses.R

import app.cylara.event.PermissionResult

import util.FormatUtils
import utils.FragmentType
import util.ImageLoader
import util.MessageEventTracker
import util.MimeTypes
import util.SessionManager

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * messageList is replaced outright by setMessages and by add on an empty list, so callers holding
 * the old reference from getMessages stop seeing updates. mentions feeds prepareMessage and is
 * edited by setMessageSelected. searchQuery holds a message id that bind compares against.
 * callback is told about row clicks.
 */
class MessageAdapter(
    private val activity: AppCompatActivity,
    private val messageFragment: MessageFragment,
    private var messageList: ArrayList<MessageModel>,
    private var mentions: MentionList? = null,
    private var searchQuery: String? = null,
    private val listType: FragmentType? = null,
    private val callback: MentionSearchFragment? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * listType is copied once, when the holder is created; the search query is read from the
     * adapter on each bind.
     */
    class MessageViewHolder(
        private val activity: AppCompatActivity,
        private val messageFragment: MessageFragment,
        private val adapter: MessageAdapter,
        private val binding: MessageItemBinding,
        private val searchQuery: String?,
        private val listType: FragmentType?

    ) : RecyclerView.ViewHolder(binding.root) {

        fun getBinding(): MessageItemBinding {
            return binding
        }

        fun getActivity(): AppCompatActivity {
            return activity
        }

        /**
         * Asks for POST_NOTIFICATIONS through PermissionRequester. A grant swaps the prompt title
         * to the enabled text and hides the button. A denial restores the prompt text and button,
         * and also toasts and opens the app settings screen when the result lists denied
         * permissions.
         */
        private fun requestNotificationPermission() {
            PermissionRequester.request(
                activity,
                arrayOf("android.permission.POST_NOTIFICATIONS")
            ) { result: PermissionResult ->
                if (result.isGranted) {
                    // Only this holder's views change; message.notificationsEnabled is not
                    // touched, so the next bind of this row shows whatever that model flag holds.
                    binding.txtWelcomeTitle.text = "You’ve enabled notifications ✅"
                    binding.btnEnableNotifications.visibility = View.GONE
                }
            }.onDenied { result: PermissionResult ->
                binding.txtWelcomeTitle.text =
                    "Enable notifications to never miss a reply\n on your message"
                binding.btnEnableNotifications.visibility = View.VISIBLE
                // An empty or null denied list leaves the prompt visible without sending the user
                // to settings.
                if (!result.deniedPermissions.isNullOrEmpty()) {
                    FormatUtils.showToast(getActivity(), "Kindly provide notifications permission")
                    FormatUtils.openAppSettings(getActivity())
                }
            }
        }

        /**
         * Chooses one of three layouts: welcome, date separator (no id) or real message, where a
         * real message is either blocked or fully drawn. The search highlight, notification-prompt
         * override and admin badge run afterwards for every row, so the prompt can overwrite views
         * set by the earlier branches. Each branch sets visibility on both sides because holders
         * are recycled between row kinds.
         */
        fun bind(message: MessageModel, position: Int) {
            if (message.isWelcome) {
                binding.messageBody.visibility = View.VISIBLE
                binding.dateSeparator.visibility = View.GONE
                // The welcome lies inside O, which a holder last bound to a blocked row had hidden
                // (so does the prompt's, below).
                binding.messageLayout.visibility = View.VISIBLE
                // Clears any selectable or animated background a recycled holder carried from a
                // normal message row.
                binding.messageLayout.setBackgroundResource(0)
                binding.imgAvatar.visibility = View.VISIBLE
                binding.txtInitials.visibility = View.GONE
                binding.imgAvatar.setImageResource(R.drawable.howler_og)
                binding.messageContent.visibility = View.GONE
                binding.txtBlocked.visibility = View.GONE
                binding.welcomeLayout.visibility = View.VISIBLE
                // Creators see copy about running their own community, other members get copy
                // about joining it.
                if (SessionManager.isCreator) {
                    binding.txtWelcomeTitle.text = "Welcome to your very own community \uD83C\uDF89"
                    binding.txtWelcome1.text = "Get a hang of what\nyour subscribers are upto."
                    binding.txtWelcome2.text = "Vibe with your community\nby initiating conversations,\ndoing AMAs, and events."
                    binding.txtWelcome3.text = "Geek out all you want.\nShare media, voice notes,\nand reactions."
                } else {
                    // The title reads the app name plus "'s", so a name "Acme" yields "Welcome to
                    // Acme's community" followed by the emoji.
                    val communityName = getActivity().getString(R.string.app_name) + "'s"
                    binding.txtWelcomeTitle.text = "Welcome to $communityName community \uD83C\uDF89"
                    binding.txtWelcome1.text = "Interact with the creator\ndirectly. Tag them\nif you need help"
                    binding.txtWelcome2.text = "Have a query?\nStart a thread and let\nthe community handle the rest"
                    binding.txtWelcome3.text = "Geek out with the community.\nShare media, voice notes,\nand reactions."
                }
            } else {
                // A row whose id is null or empty is a date separator. Only txtDate is set and the
                // whole message body is hidden.
                if (message.id.isNullOrEmpty()) {
                    binding.messageBody.visibility = View.GONE
                    binding.dateSeparator.visibility = View.VISIBLE
                    // A null createdAt leaves the date text null, so no stale date stays from a
                    // recycled holder.
                    binding.txtDate.text = message.createdAt?.let { FormatUtils.formatDate(it) }
                } else {
                    // Blocked rows hide the real message and show txtBlocked with a grey notice
                    // followed by a tappable coloured "unblock" label.
                    if (message.isBlocked) {
                        binding.messageBody.visibility = View.VISIBLE
                        binding.dateSeparator.visibility = View.GONE
                        binding.messageLayout.visibility = View.GONE
                        binding.welcomeLayout.visibility = View.GONE
                        binding.txtBlocked.visibility = View.VISIBLE

                        // Main message
                        val hiddenMsg = getActivity().getString(R.string.post_hidden_msg)
                        // The grey colour covers the whole notice, from 0 to its length.
                        val spannableMsg = SpannableString(hiddenMsg)
                        val customColor = Color.parseColor("#49454F")
                        spannableMsg.setSpan(
                            ForegroundColorSpan(customColor),
                            0,
                            spannableMsg.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        // Setting text here replaces whatever a recycled holder showed before the
                        // action is appended below.
                        binding.txtBlocked.text = spannableMsg

                        // Append space + Unblock them
                        val unblockThem = getActivity().getString(R.string.unblock_them)
                        val boldSpan = StyleSpan(Typeface.BOLD)
                        // The leading space keeps the action label apart from the notice text it
                        // is appended to.
                        val spannableAction = SpannableString(" " + getActivity().getString(R.string.unblock_them))

                        val actionColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary)
                        // The bold span's end, unblockThem.length + 1, counts the leading space,
                        // so it covers all of spannableAction. A 12-character label gives a
                        // 13-character span from 0 to 13.
                        spannableAction.setSpan(
                            ForegroundColorSpan(actionColor),
                            0,
                            spannableAction.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        // Bold the leading space and "Unblock them"
                        spannableAction.setSpan(
                            boldSpan,
                            0,
                            unblockThem.length + 1,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )

                        // append keeps the spans of both pieces in the TextView's text.
                        binding.txtBlocked.append(spannableAction)
                        // A tap anywhere on the notice opens the block sheet for this message with
                        // threadResponseOnly set to false.
                        binding.txtBlocked.setOnClickListener {
                            adapter.showMessageSheet(message, false)
                        }
                    } else {
                        binding.messageBody.visibility = View.VISIBLE
                        binding.dateSeparator.visibility = View.GONE
                        // A holder last bound to a blocked row had the message hidden.
                        binding.messageLayout.visibility = View.VISIBLE
                        // Resolving with resolveRefs true fills outValue.resourceId, which the
                        // non-highlighted branch uses as the background drawable.
                        val outValue = TypedValue()
                        getActivity().getTheme().resolveAttribute(
                            android.R.attr.selectableItemBackground,
                            outValue,
                            true
                        )
                        // Highlighted rows fade the background from the highlight colour over 1500
                        // ms. Other rows get the theme's selectableItemBackground directly.
                        if (message.isHighlighted) {
                            // ObjectAnimator calls setBackgroundColor on messageLayout through the
                            // "backgroundColor" property, and ArgbEvaluator blends from the
                            // highlight colour to transparent. isHighlighted is not cleared here,
                            // so each rebind of a highlighted row starts the fade again.
                            val colorAnim = ObjectAnimator.ofObject(
                                binding.messageLayout,
                                "backgroundColor",
                                ArgbEvaluator(),
                                ContextCompat.getColor(getActivity(), R.color.colorPrimary80),
                                Color.TRANSPARENT
                            )
                            colorAnim.duration = 1500L
                            colorAnim.start()
                        } else {
                            binding.messageLayout.setBackgroundResource(outValue.resourceId)
                        }

                        binding.messageContent.visibility = View.VISIBLE
                        binding.welcomeLayout.visibility = View.GONE
                        binding.txtBlocked.visibility = View.GONE
                        // Non-empty content is drawn as markdown and then, when mentions are
                        // present, replaced by the mention-span version.
                        if (message.content.isNullOrEmpty()) {
                            binding.txtMessage.visibility = View.GONE
                        } else {
                            adapter.bindMessageText(
                                getActivity(),
                                message,
                                binding.txtMessage,
                                binding.messageLayout
                            )
                            binding.txtMessage.visibility = View.VISIBLE
                        }
                        // Badge 1 members get their name padded with a space on each side and a
                        // rounded background, so "Ana" shows as " Ana ". Other names have the
                        // background cleared for recycled holders.
                        if (message.member?.badge == 1) {
                            binding.txtName.text = " ${message.member?.let { FormatUtils.displayName(it) }} "
                            binding.txtName.setBackgroundResource(R.drawable.shape_rounded_small)

                        } else {
                            binding.txtName.text = message.member?.let { FormatUtils.displayName(it) }
                            binding.txtName.setBackgroundResource(0)
                        }
                        binding.imgAvatar.visibility = View.VISIBLE
                        binding.txtInitials.visibility = View.GONE
                        // The avatar view is shown and the initials view hidden before loading;
                        // ImageLoader receives both plus the display name and handle.
                        ImageLoader.loadAvatar(
                            binding.imgAvatar,
                            message.member?.avatarUrl,
                            binding.txtInitials,
                            FormatUtils.displayName(message.member), message.member?.handle
                        )
                        binding.txtTime.text = message.createdAt?.let { FormatUtils.formatTime(it) }
                        // The count shows only when replyCount is above 0 and the fragment's
                        // mentions panel is not visible; a null count counts as 0.
                        if ((message.replyCount ?: 0) > 0) {
                            if (!messageFragment.isMentionsVisible()) {
                                binding.txtReplyCount.visibility = View.VISIBLE
                                binding.txtReplyCount.text = message.replyCount?.let { FormatUtils.formatCount(it) }
                            } else {
                                binding.txtReplyCount.visibility = View.GONE
                            }
                        } else {
                            binding.txtReplyCount.visibility = View.GONE
                        }
                        if (message.replyUsers.isNullOrEmpty()) {
                            binding.rvReplyAvatars.visibility = View.GONE
                        } else {
                            binding.rvReplyAvatars.visibility = View.VISIBLE
                            // A new MemberAvatarAdapter is set on every bind of a row that has
                            // reply users.
                            binding.rvReplyAvatars.setAdapter(
                                MemberAvatarAdapter(
                                    getActivity(),
                                    message.replyUsers!!,
                                    messageFragment
                                )
                            )
                        }
                        // The position is read when the count is tapped, not when bound, so
                        // inserts above the row do not redirect the tap.
                        binding.txtReplyCount.setOnClickListener {
                            adapter.onReplyClick(bindingAdapterPosition)
                        }
                        // With four or more images, images go to the grid and everything else to
                        // rvAssets. Otherwise the grid is hidden and rvAssets shows every asset in
                        // its original order.
                        if (!message.embeds?.assets.isNullOrEmpty()) {
                            binding.rvAssets.visibility = View.VISIBLE
                            var imageList = ArrayList<AssetModel>()
                            message.embeds?.assets?.forEach {
                                if (MimeTypes.isImage(it.mimeType)) {
                                    imageList.add(it)
                                }
                            }
                            // Example: 5 images and 1 PDF give a grid of 5 and an rvAssets list of
                            // 1. 3 images and 1 PDF give no grid and an rvAssets list of all 4.
                            if (imageList.size >= 4) {
                                binding.gridContainer.visibility = View.VISIBLE
                                binding.rvGrid.adapter = GridAssetAdapter(
                                    getActivity(),
                                    messageFragment,
                                    message,
                                    imageList
                                )
                                // The same variable is refilled with the non-image assets for
                                // rvAssets.
                                imageList = ArrayList()
                                message.embeds?.assets?.forEach {
                                    if (MimeTypes.isImage(it.mimeType).not()) {
                                        imageList.add(it)
                                    }
                                }
                                binding.rvAssets.adapter = AssetAdapter(
                                    getActivity(),
                                    messageFragment,
                                    message,
                                    imageList
                                )
                            } else {
                                binding.gridContainer.visibility = View.GONE
                                binding.rvAssets.adapter = AssetAdapter(
                                    getActivity(),
                                    messageFragment,
                                    message,
                                    message.embeds?.assets as ArrayList<AssetModel>
                                )
                            }
                        } else {
                            binding.rvAssets.visibility = View.GONE
                        }
                        if (!message.reactions.isNullOrEmpty()) {
                            binding.flowReactions.visibility = View.VISIBLE
                            // The fragment draws the reaction chips into flowReactions.
                            messageFragment.renderReactions(message, binding.flowReactions)
                        } else {
                            binding.flowReactions.visibility = View.GONE
                        }
                        // Only the first embed item is used. The card shows when that item exists,
                        // isSensitive is null or true, its subtitle is non-empty and it has at
                        // least one avatar URL.
                        val sampleCourse = message.embeds?.items?.firstOrNull()
                        if (sampleCourse != null && sampleCourse.isSensitive != false && !sampleCourse.subtitle.isNullOrEmpty() && !sampleCourse.avatarUrls.isNullOrEmpty()) {
                            binding.courseCard.visibility = View.VISIBLE
                            if (sampleCourse.avatarUrls.isNullOrEmpty().not()) {
                                ImageLoader.loadImage(
                                    binding.cardAvatar,
                                    sampleCourse.avatarUrls?.get(0)
                                )
                            } else {
                                binding.cardAvatar.setImageResource(R.drawable.default_avatar)
                            }
                            // The banner falls back to the default drawable when there are no
                            // banner URLs; only the first URL of each list is loaded.
                            if (sampleCourse.bannerUrls.isNullOrEmpty().not()) {
                                ImageLoader.loadImage(
                                    binding.cardBanner,
                                    sampleCourse.bannerUrls?.get(0)
                                )
                            } else {
                                binding.cardBanner.setImageResource(R.drawable.default_avatar)
                            }
                            binding.cardTitle.text = sampleCourse.title
                            binding.cardSubtitle.text = sampleCourse.subtitle
                            binding.cardFooter.text = sampleCourse.footer
                            // The URL is read at tap time; a null URL makes the tap do nothing.
                            binding.courseCard.setOnClickListener {
                                val url = sampleCourse.url
                                if (url != null) {
                                    FormatUtils.openUrl(
                                        getActivity(),
                                        url
                                    )
                                }
                            }
                        } else {
                            binding.courseCard.visibility = View.GONE
                            // The empty listener replaces one a recycled holder may still hold
                            // from a previous card.
                            binding.courseCard.setOnClickListener { }
                        }
                        // An enabled embed state shows an action that opens the fragment's
                        // mentions view; disableEmbedState turns it off.
                        if (message.embeds?.state?.enabled == true) {
                            binding.embedAction.visibility = View.VISIBLE
                            binding.embedAction.setOnClickListener {
                                messageFragment.showMentions()
                            }
                        } else {
                            binding.embedAction.visibility = View.GONE
                        }

                        // Check reply visibility
                        if (!message.isDeleted) {
                            if (message.member?.badge != 1) {
                                if (message.replyUsers.isNullOrEmpty()) {
                                    binding.replyLine.visibility = View.GONE
                                    binding.replyGap.visibility = View.GONE
                                    binding.txtReply.visibility = View.VISIBLE
                                } else {
                                    binding.replyLine.visibility = View.VISIBLE
                                    binding.replyGap.visibility = View.VISIBLE
                                    binding.txtReply.visibility = View.GONE
                                }
                            } else {
                                binding.txtReply.visibility = View.GONE
                                binding.replyLine.visibility = View.GONE
                                binding.replyGap.visibility = View.GONE
                            }
                        } else {
                            binding.txtReply.visibility = View.GONE
                            binding.replyLine.visibility = View.GONE
                            binding.replyGap.visibility = View.GONE
                        }
                        // The mentions header is filled only for holders created while the
                        // adapter's listType was MENTIONS. The unread dot uses INVISIBLE so the
                        // header keeps its width when the dot is off.
                        if (listType == FragmentType.MENTIONS) {
                            binding.mentionsHeader.visibility = View.VISIBLE
                            binding.txtMentionedBy.text = "${message.member?.let { FormatUtils.displayName(it) }} mentioned you in"
                            binding.txtChannelName.text = message.channel?.name
                            binding.txtEntityName.text = message.entity?.name
                            binding.unreadDot.visibility =
                                if (message.isUnread == true) View.VISIBLE else View.INVISIBLE
                        }
                    }
                }
            }

            // searchQuery holds a message id, so only the row whose id equals it gets the
            // highlight.
            if (adapter.searchQuery.equals(message.id)) {
                binding.searchHighlight.visibility = View.VISIBLE
            } else {
                binding.searchHighlight.visibility = View.GONE
            }
            // The prompt check runs after the other branches and overrides their visibility
            // choices. It reuses the welcome layout for the title and button and txtBlocked for an
            // "only visible to you" label.
            if (message.isNotificationPrompt) {
                binding.messageBody.visibility = View.VISIBLE
                binding.dateSeparator.visibility = View.GONE
                binding.searchHighlight.visibility = View.GONE
                binding.messageLayout.visibility = View.VISIBLE
                binding.messageLayout.setBackgroundResource(0)
                binding.imgAvatar.setImageResource(R.drawable.howler_og)
                binding.messageContent.visibility = View.GONE
                // txtBlocked is given the label text, an eye icon and slate tint below, so it no
                // longer shows blocked-message styling.
                binding.txtBlocked.visibility = View.VISIBLE
                binding.welcomeLayout.visibility = View.VISIBLE
                binding.btnEnableNotifications.visibility = View.VISIBLE
                if (message.notificationsEnabled) {
                    binding.txtWelcomeTitle.text = "You’ve enabled notifications ✅"
                    binding.btnEnableNotifications.visibility = View.GONE
                } else {
                    binding.txtWelcomeTitle.text = "Enable notifications to never miss a reply\n on your message"
                    binding.btnEnableNotifications.visibility = View.VISIBLE
                }
                // The three welcome rows are hidden so only the title and button show in the
                // prompt.
                binding.welcomeRow1.visibility = View.GONE
                binding.welcomeRow2.visibility = View.GONE
                binding.welcomeRow3.visibility = View.GONE
                binding.txtBlocked.text = "Only visible to you"
                binding.txtBlocked.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_block_eye, 0, 0, 0
                )
                binding.txtBlocked.setTextColor(ContextCompat.getColor(getActivity(), R.color.slate_02))
                FormatUtils.tintCompoundDrawables(binding.txtBlocked, R.color.slate_02)
                binding.btnEnableNotifications.setOnClickListener {
                    requestNotificationPermission()
                }
            }
            // Only an exact "admin" role shows the badge; a null role or member hides it.
            if (message.member?.role.equals("admin")) {
                binding.adminBadge.visibility = View.VISIBLE
            } else {
                binding.adminBadge.visibility = View.GONE
            }
        }
    }

    /**
     * Clickable span over one mention in message text. It looks its member up in the message's
     * mentionedUsers by the span text, colours itself by who that member is, and opens their
     * profile sheet when tapped.
     */
    class MentionSpan(
        private var activity: AppCompatActivity,
        private var messageAdapter: MessageAdapter?,
        private var message: MessageModel,
        private var mention: String?

    ) : ClickableSpan() {


        private fun findMentionedUser(message: MessageModel, mention: String?): Member? {
            var member: Member? = null
            for ((_, value) in message.mentionedUsers ?: return null) {
                if (value.displayName.isNullOrEmpty()) {
                    if (value.username == mention?.trim()?.replace("@", "")?.replace("&nbsp;", " ")) {
                        member = value
                        break
                    }
                }
                if ("${value.username} ${value.displayName}" == mention?.trim()?.replace("@", "")?.replace("&nbsp;", " ")) {
                    member = value
                    break
                }

            }
            return member
        }

        private fun openMention(message: MessageModel, mention: String?) {
            val mentionedUser = findMentionedUser(message, mention)
            messageAdapter?.showUserSheet(activity, mentionedUser)
        }

        /**
         * clickLocked makes handleMainClick ignore the row click that the same tap can also
         * deliver to the TextView. It is released 100 ms later on the main looper.
         */
        override fun onClick(widget: View) {
            Log.d("TAG", "onClickView: span")
            messageAdapter?.clickLocked = true
            openMention(message, mention)
            Handler(Looper.getMainLooper()).postDelayed({
                messageAdapter?.clickLocked = false
            }, 100)
        }

        /**
         * Runs on each redraw of the span and trims the stored mention in place. Badge 1 takes
         * precedence over the current user: an instructor who is also the signed-in user gets
         * instructor colours. Unmatched mentions use the primary colours.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            mention = mention?.trim()

            val matchedMember = findMentionedUser(message, mention)
            val isInstructor = matchedMember?.badge == 1
            val isCurrentUser = matchedMember?.userId.equals(SessionManager.getCurrentUserId())

            val textColorRes = when {
                isInstructor -> R.color.instructor_text
                isCurrentUser -> R.color.user_text
                else -> R.color.colorPrimary40
            }

            val bgColorRes = when {
                isInstructor -> R.color.instructor_bg
                isCurrentUser -> R.color.colorSandstone01
                else -> R.color.colorPrimary95
            }

            ds.color = ContextCompat.getColor(activity, textColorRes)
            ds.bgColor = ContextCompat.getColor(activity, bgColorRes)
        }
    }

    /**
     * Rows count as the same item when their ids are equal, and as unchanged when the models are
     * equal under ==.
     */
    private class MessageDiffCallback : DiffUtil.ItemCallback<MessageModel>() {
        override fun areItemsTheSame(
            oldItem: MessageModel,
            newItem: MessageModel
        ): Boolean {
            return oldItem.id.equals(newItem.id)
        }

        override fun areContentsTheSame(
            oldItem: MessageModel,
            newItem: MessageModel
        ): Boolean {
            return oldItem == newItem
        }
    }
    /**
     * getItemCount reads this differ's list, not messageList, so the count changes only after
     * submitList.
     */
    private val differ: AsyncListDiffer<MessageModel> = AsyncListDiffer(this, MessageDiffCallback())
    /**
     * View type 1 marks loading rows; messageViewType 0 marks every other row.
     */
    private val loadingViewType = 1
    private val logTag = "MessageAdapter"
    private var messageViewType = 0
    /**
     * Set by the add-loading methods and cleared by removeLoadingFooter; getItemViewType returns
     * loadingViewType only while it is true.
     */
    private var hasLoadingFooter = false
    /**
     * Set briefly by MentionSpan.onClick so the row click from the same tap is ignored.
     */
    private var clickLocked = false

    /**
     * Needs the row's entity uid, channel uid and message id to be non-null; a missing one throws
     * a NullPointerException here. Called only for unread rows, so isUnread true yields unread =
     * false in the request.
     */
    private fun markAsRead(position: Int) {
        val entityId = messageList[position].entity?.uid!!
        val channelId = messageList[position].channel?.uid!!
        val messageId = messageList[position].id!!
        val markUnread = MarkUnread()
        markUnread.unread = messageList[position].isUnread != true

        MemberSelector.updateMarkUnread(
            entityId, channelId, messageId, markUnread,
            object : MemberSelector.Callback {
                override fun onMarkUnread(markUnread: MarkUnread) {
                    // Uses the position captured when the request was made, so the row must not
                    // have moved before the callback arrives.
                    messageList[position].isUnread = false
                    notifyItemChanged(position)
                    (getActivity() as MessageActivity).applyMarkUnread(messageList[position], markUnread)
                }

                override fun onCancel() {
                }
            }
        )
    }


    fun getActivity(): AppCompatActivity {
        return activity
    }

    fun getListType(): FragmentType? {
        return listType
    }

    fun getFragment(): MessageFragment {
        return messageFragment
    }

    fun getMessages(): ArrayList<MessageModel> {
        return messageList
    }

    /**
     * Gives Java callers a getter named messagesList.
     */
    @get:JvmName("messagesList") val messages get() = messageList

    // Add a loading item at the bottom
    fun addLoadingFooterBottom() {
        Log.d(logTag, "addLoadingFooterBottom: ")
        hasLoadingFooter = true
        // The loading row goes in at index 0, which is the opposite end from
        // addLoadingFooterTop's.
        messageList.add(0, MessageModel(isLoading = true))
        notifyItemInserted(0)
        // The rows moved up one: rebound, their listeners act on their new positions
        notifyItemRangeChanged(1, messageList.size - 1)
    }

    // Add a loading item at the top
    fun addLoadingFooterTop() {
        Log.d(logTag, "addLoadingFooterTop: ")
        hasLoadingFooter = true
        // The loading row goes at the end of the list, so its position is size minus 1 after the
        // add.
        messageList.add(messageList.size, MessageModel(isLoading = true))
        notifyItemInserted(messageList.size - 1)
    }

    /**
     * Removes by position from messageList only; the differ's list is not updated here.
     */
    fun removeMessage(position: Int, messageDeleted: MessageDeleted) {
        messageList.removeAt(position)
        notifyItemRemoved(position)
    }

    // Remove the loading item
    fun removeLoadingFooter() {
        hasLoadingFooter = false
        if (messageList.size > 0) {
            var loadingPosition = -1
            for ((i, item) in messageList.withIndex()) {
                if (item.isLoading) {
                    loadingPosition = i
                    break
                }
            }

            if (loadingPosition >= 0) {
                messageList.removeAt(loadingPosition)
                notifyItemRemoved(loadingPosition)
                notifyItemRangeChanged(loadingPosition, messageList.size - loadingPosition)
            }
        }
    }

    /**
     * Empties messageList in place and asks the view to rebind everything.
     */
    fun clear() {
        messageList.clear()
        notifyDataSetChanged()
    }

    /**
     * Updates the model flag and rebinds that one row.
     */
    fun setFlagged(position: Int, state: Boolean) {
        messageList[position].isFlagged = state
        notifyItemChanged(position)
    }

    fun disableEmbedState(position: Int) {
        messageList[position].embeds?.state?.enabled = false
        notifyItemChanged(position)
    }

    /**
     * On an empty list, a new single-item list replaces messageList and is submitted to the
     * differ. Otherwise the prepared message is inserted at index 0 and only that insert is
     * notified.
     */
    fun add(message: MessageModel) {
        Log.d(logTag, "add: ")
        if (messageList.isNullOrEmpty()) {
            val list = ArrayList<MessageModel>()
            list.add(prepareMessage(message))
            messageList = list
            // A failure from submitList is printed and otherwise ignored.
            try {
                differ.submitList(list)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            messageList.add(0, prepareMessage(message))
            notifyItemInserted(0)
        }
    }

    /**
     * Creates EmbedData when the message has none and copies only the preview's URL into it.
     */
    fun updateLinkPreview(position: Int, linkPreview: LinkPreview) {
        val embedData = messageList[position].embeds ?: EmbedData()
        embedData.url = linkPreview.url
        messageList[position].embeds = embedData
        notifyItemChanged(position)
    }

    /**
     * The fragment adds or removes the reaction on the model. prepareMessage reruns only for
     * messages not yet processed, to refresh the expanded flag from the new reaction count.
     */
    fun updateReaction(position: Int, reaction: MessageItem) {
        val message = messageList[position]
        if (reaction.isAdd) {
            messageFragment.addReaction(message, reaction)
        } else {
            messageFragment.removeReaction(message, reaction)
        }
        if (!message.isProcessed) {
            prepareMessage(message)
        }
        notifyItemChanged(position)
    }

    /**
     * The reply count rises by 1 on every call. The member is added only when no existing reply
     * user has the same handle, and a null member is never added. Example: count 2 with users [a]
     * plus a gives count 3 and users [a].
     */
    fun addReplyUser(position: Int, member: Member?) {
        messageList[position].replyCount = (messageList[position].replyCount ?: 0) + 1
        val replyUsers = (messageList[position].replyUsers ?: arrayListOf())
        val mem = replyUsers.find {
            it.handle.equals(member?.handle)
        }
        if (mem == null) {
            if (member != null) {
                replyUsers.add(member)
            }
            messageList[position].replyUsers = replyUsers
        }
        notifyItemChanged(position)
    }

    /**
     * Sets isMentioned when the author's userId is in mentions; it never clears the flag. More
     * than 10 grouped reactions collapse the row, so 11 groups give isExpanded false and 10 give
     * true. groupReactions must not return null here or the !! throws.
     */
    fun prepareMessage(message: MessageModel): MessageModel {
        if (!mentions.isNullOrEmpty()) {
            mentions?.any {
                it.userId.equals(message.member?.userId)
            }?.let {
                if (it) {
                    message.isMentioned = true
                }
            }
        }
        val groupedReactions = FormatUtils.groupReactions(message.reactions)
        if (groupedReactions?.size!! > 10) {
            message.isExpanded = false
        } else {
            message.isExpanded = true
        }
        return message
    }

    /**
     * Builds a fresh list, keeping the current rows unless replace is true, and submits it to the
     * differ. With toBottom true or null the new items are appended in order. With false each is
     * put at index 0, which reverses the batch: [A] plus [B, C] gives [C, B, A].
     */
    fun setMessages(
        newGraphyList: List<MessageModel>,
        toBottom: Boolean? = true,
        replace: Boolean? = false
    ) {
        val newList = ArrayList<MessageModel>()
        if (replace != true) {
            newList.addAll(messageList)
        }
        for (messageModel in newGraphyList) {
            if (toBottom ?: true) {
                newList.add(prepareMessage(messageModel))
            } else {
                newList.add(0, prepareMessage(messageModel))
            }
        }
        messageList = newList
        try {
            differ.submitList(newList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun buildMentionText(
        activity: AppCompatActivity,
        adapter: MessageAdapter?,
        message: MessageModel,
        text: String?
    ): SpannableStringBuilder {
        val buffer = StringBuffer()
        val builder = SpannableStringBuilder()
        val matcher = Pattern.compile("\\< @.*?\\ >").matcher(text)
        while (true) {
            val found = matcher.find()
            // buffer is emptied before the found check, so on the final pass appendTail writes
            // only the text after the last match.
            buffer.setLength(0)
            if (!found) {
                break
            }
            val group = matcher.group()
            // Drop the surrounding "<" and ">" of the "< @name >" token
            val mention = group.substring(1, group.length - 1)
            // The mention is quoted, so a "$" or "\" in a name stays literal text.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(mention))
            builder.append(buffer.toString())
            val start = builder.length - mention.length
            builder.setSpan(
                MentionSpan(activity, adapter, message, mention),
                start,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        matcher.appendTail(buffer)
        builder.append(buffer.toString())
        return builder
    }

    /**
     * In SEARCH and MENTIONS lists, a message with a quote does not open. Others open their thread
     * with the extra flag set to true and are marked read when unread. Other list types always
     * open the thread without the flag.
     */
    fun onReplyClick(position: Int) {
        if (listType == FragmentType.SEARCH || listType == FragmentType.MENTIONS) {
            if (!messageList[position].quote.isNullOrEmpty()) {
                return
            }
            messageFragment.openReplyThread(
                messageList[position],
                "reply_list",
                true
            )
            if (messageList[position].isUnread == true) {
                markAsRead(position)
            }
        } else {
            messageFragment.openReplyThread(
                messageList[position],
                "reply_list"
            )
        }
    }

    fun bindMessageText(
        activity: AppCompatActivity,
        message: MessageModel?,
        textView: AppCompatTextView,
        layout: RelativeLayout? = null
    ) {
        val formattedContent = FormatUtils.formatContent(message?.content)
        val markdownRenderer = Markwon.create(activity)
        if (formattedContent != null) {
            markdownRenderer.setMarkdown(textView, formattedContent)
            if (message != null) {
                setMessageText(activity, message, formattedContent.replace("\n", " \n"), textView)
            }
        }
    }

    /**
     * Sets isMentioned on the row and keeps mentions in step. Selecting appends the author's
     * userId and username, and deselecting removes the first entry with the same userId. A null
     * mentions list changes only the flag.
     */
    fun setMessageSelected(position: Int, selected: Boolean) {
        messageList[position].isMentioned = selected
        notifyItemChanged(position)
        if (selected) {
            val mentionEntry = MentionEntry()
            mentionEntry.userId = messageList[position].member?.userId
            mentionEntry.username = messageList[position].member?.username
            mentions?.add(mentionEntry)
        } else {
            val mentionEntry = mentions?.find {
                it.userId.equals(messageList[position].member?.userId)
            }
            if (mentionEntry != null) {
                mentions?.remove(mentionEntry)
            }
        }
    }

    /**
     * Only the given position is rebound; other rows keep their highlight state until they are
     * next bound. The default of -1 rebinds nothing.
     */
    fun setSearchQuery(search: String? = "", position: Int = -1) {
        this.searchQuery = search
        if (position >= 0) notifyItemChanged(position)
    }

    /**
     * Welcome, blocked and prompt rows return false, leaving the long press unconsumed. The
     * soft-input mode is reset before the sheet opens. When the sheet is dismissed, reply mode
     * opens for the row at the captured position after 200 ms, whatever the dismissed flag says.
     */
    private fun showMessageOptions(position: Int): Boolean {
        if (messageList[position].isWelcome || messageList[position].isBlocked || messageList[position].isNotificationPrompt) {
            return false
        }
        activity.getWindow().setSoftInputMode(0)
        val sheet = MessageActionsSheet.newInstance(
            messageList[position], object : MessageActionsSheet.DismissListener {
                override fun onDismiss(dismissed: Boolean) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        getFragment().enterReplyMode(getActivity(), messageList[position])
                    }, 200)
                }
            }, listType
        )
        sheet.show(
            messageFragment.childFragmentManager,
            "tag_sheet_transaction_fragment"
        )
        // A non-null result flips the row's unread flag, so true becomes false and false or null
        // becomes true. In MENTIONS lists the activity is also told.
        sheet.updateOnMarkUnread { markUnread ->
            if (markUnread != null) {
                messageList[position].isUnread = messageList[position].isUnread != true
                notifyItemChanged(position)
                if (listType == FragmentType.MENTIONS) {
                    (getActivity() as MessageActivity).applyMarkUnread(messageList[position], markUnread)
                }
            }
        }
        trackMessageOptions(messageList[position])

        return true
    }

    /**
     * Ignores special rows and taps made while a mention click holds the lock. SEARCH lists open
     * the message through the activity, and other lists open the reply thread unless the mentions
     * panel is visible. The open is reported in both cases.
     */
    private fun handleMainClick(position: Int) {
        if (messageList[position].isWelcome || messageList[position].isBlocked || messageList[position].isNotificationPrompt) {
            return
        }
        if (!clickLocked) {
            Log.d(logTag, "onClickView: main")
            if (listType == FragmentType.SEARCH) {
                (activity as MessageActivity).openMessage(messageList[position])
            } else {
                if (!messageFragment.isMentionsVisible()) {
                    onReplyClick(position)
                }
            }
            notifyMessageOpened(messageList[position])
        }
    }

    /**
     * Header taps on the welcome row do nothing; other rows try to open their author's profile.
     */
    private fun onHeaderClickAction(position: Int) {
        if (messageList[position].isWelcome) {
            return
        }
        showUserSheet(activity, messageList[position].member)
    }

    /**
     * Opens the block sheet on the activity's fragment manager, reusing the same sheet tag as the
     * other sheets.
     */
    private fun showMessageSheet(message: MessageModel, threadResponseOnly: Boolean) {
        val sheet =
            BlockUserBottomSheet.newInstance(message, threadResponseOnly, false)
        sheet.show(
            activity.supportFragmentManager,
            "tag_sheet_transaction_fragment"
        )
    }

    /**
     * Shows nothing for a null member or when the current session is not the creator.
     */
    private fun showUserSheet(activity: AppCompatActivity, member: Member?) {
        if (member != null && SessionManager.isCreator) {
            UserProfileSheet.newInstance(member, messageFragment.getChannelId(), member.handle)
                .show(activity.supportFragmentManager, "tag_sheet_transaction_fragment")
        }
    }

    /**
     * Returns early when the message has no mentionedUsers and the mentions fragment does not
     * report its content as mentioning anyone. Otherwise the text is split on single spaces and
     * mention tokens are rewritten into "< @... >" form. The result is passed through the
     * fragment's prepareMentionText and then buildMentionText.
     */
    private fun setMessageText(
        activity: AppCompatActivity,
        message: MessageModel,
        text: String,
        tv: AppCompatTextView
    ) {
        val mentionedFragment = messageFragment.mentionsFragment
        if (message.mentionedUsers.isNullOrEmpty() && mentionedFragment?.isMentioned(message.content) != true) {
            return
        }
        val prepareText = text.split(" ").toMutableList()
        if (!prepareText.isNullOrEmpty()) {
            prepareText.forEachIndexed { i, keyword ->
                var cleanedKeyword = keyword.trim()
                // Tokens the fragment recognises get "@" turned into "< @" and " >" appended, so
                // "@ana" becomes "< @ana >".
                if (mentionedFragment != null && mentionedFragment.isMentioned(cleanedKeyword)
                ) {
                    prepareText[i] = cleanedKeyword.replaceFirst("@", "< @")
                    prepareText[i] = "${prepareText[i]} >"
                } else {
                    // HTML-escaped tokens are decoded first, so "&lt;@42&gt;" is handled the same
                    // way as "<@42>".
                    if (keyword.startsWith("&lt;@") && keyword.endsWith("&gt;")) {
                        cleanedKeyword =
                        keyword.replaceFirst("&lt;@", "<@")
                            .replace("&gt;", ">")
                    }
                    if (cleanedKeyword.startsWith("<@") && cleanedKeyword.endsWith(
                            ">"
                        )
                    ) {
                        // "<@id>" tokens are looked up in mentionedUsers by the id between "<@"
                        // and ">". Example: "<@42>" for username "ana" and display name "Ana"
                        // becomes "< @ana Ana >". A member without a display name becomes "< @ana
                        // >".
                        if (mentionedFragment != null && mentionedFragment.isMentioned(
                                cleanedKeyword
                            ) != true
                        ) {
                            val mentionedUsers = message.mentionedUsers
                            val member = mentionedUsers?.get(
                                cleanedKeyword.replaceFirst(
                                    "<@",
                                    ""
                                ).replace(">", "")
                            )
                            if (member?.displayName.isNullOrEmpty()) {
                                prepareText[i] = "< @" + member?.username + " >"
                            } else {
                                prepareText[i] =
                                    "< @" + member?.username + " " + member?.displayName + " >"
                            }
                        }
                    }
                }
            }
        }

        // Turns the "< @name >" tokens into clickable mention spans
        tv.text = buildMentionText(
            this.activity,
            messageFragment.getAdapter(),
            message,
            messageFragment.mentionsFragment?.prepareMentionText(prepareText as ArrayList<String>)
        )
    }

    /**
     * The event's source is "mentions", "search" or "channel" depending on the adapter's list
     * type.
     */
    private fun trackMessageOptions(message: MessageModel) {
        val source = when (listType) {
            FragmentType.MENTIONS -> "mentions"
            FragmentType.SEARCH -> "search"
            else -> "channel"
        }
        MessageEventTracker.trackOptionsOpened(message.id, source)
    }

    /**
     * Reports the click to the callback when both exist, and also reports a mention open in
     * MENTIONS lists; rows without an id report nothing.
     */
    private fun notifyMessageOpened(message: MessageModel) {
        if (callback != null && message.id != null) {
            callback.trackMessageClick(message.id!!)
        }
        if (listType == FragmentType.MENTIONS && message.id != null) {
            MessageEventTracker.onMentionOpened(message.id!!)
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Return loadingViewType for footer items (only the end that holds the loading item)
        return if (hasLoadingFooter && (position == messageList.size - 1 || position == 0) && messageList.getOrNull(position)?.isLoading == true) {
            loadingViewType
        } else {
            messageViewType
        }
    }

    /**
     * Loading rows get a LoadingViewHolder. Other rows get a MessageViewHolder that copies the
     * adapter's listType, and its searchQuery at creation time.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(activity)
        if (viewType == loadingViewType) {
            val loadingBinding = LoadingItemBinding.inflate(layoutInflater, parent, false)
            return LoadingViewHolder(activity, loadingBinding)
        }

        val binding = MessageItemBinding.inflate(layoutInflater, parent, false)
        return MessageViewHolder(
            activity, messageFragment, this, binding, searchQuery, listType
        )
    }

    /**
     * Listeners are set on every bind and act on the holder's position when tapped, so a row moved
     * by an insert above it acts on its own message.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's own view type is used, so a holder of any other type is left unbound.
        val type = holder.itemViewType
        if (type == loadingViewType) {
            (holder as LoadingViewHolder).bind()
        } else if (type == messageViewType) {
            val messageHolder = holder as MessageViewHolder
            // The row is bound from messageList at the position the RecyclerView passes in.
            messageHolder.bind(messageList[position], position)
            // A header tap tries to open the author's profile sheet for the row at its current
            // position.
            messageHolder.getBinding().messageHeader.setOnClickListener {
                onHeaderClickAction(messageHolder.bindingAdapterPosition)
            }
            messageHolder.itemView.setOnLongClickListener {
               return@setOnLongClickListener showMessageOptions(messageHolder.bindingAdapterPosition)
            }
            // txtMessage gets the same long-press and click handling as the whole row.
            messageHolder.getBinding().txtMessage.setOnLongClickListener {
               return@setOnLongClickListener showMessageOptions(messageHolder.bindingAdapterPosition)
            }
            messageHolder.itemView.setOnClickListener {
                handleMainClick(messageHolder.bindingAdapterPosition)
            }
            messageHolder.getBinding().txtMessage.setOnClickListener {
                handleMainClick(messageHolder.bindingAdapterPosition)
            }
        }
    }
}
