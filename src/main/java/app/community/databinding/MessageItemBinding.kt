/*
 * Holds the views of one message row, a layout that also serves as the thread header. The class
 * extends PlainDataBinding, so every property is resolved through that class's find while the
 * binding is built. A missing id throws NullPointerException naming the resource, so no field is
 * left null. The fields are @JvmField, so Java callers read them as plain fields. inflate goes
 * through PlainDataBinding.inflate and wraps the root it returns.
 */
package app.community.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import com.mathongo.courses.R

/** item_message: one row of a message list, also the thread header (MessageItemFragment). */
class MessageItemBinding(root: View) : PlainDataBinding(root) {
    /**
     * The component is dropped: PlainDataBinding always hands null to ViewDataBinding, so no
     * component's binding adapters apply to this binding.
     */
    constructor(component: DataBindingComponent?, root: View) : this(root)

    /**
     * Properties initialize in declaration order after PlainDataBinding's init has run setRootTag.
     * If the layout lacks any of these ids, the constructor throws at that property, and no
     * half-built binding escapes.
     */
    @JvmField val messageHeader: View = find(R.id.message_header)
    @JvmField val adminBadge: View = find(R.id.admin_badge)
    @JvmField val flowReactions: ChipGroup = find(R.id.flow_reactions)
    @JvmField val unreadDot: View = find(R.id.unread_dot)
    @JvmField val cardAvatar: ImageView = find(R.id.card_avatar)
    @JvmField val cardBanner: ImageView = find(R.id.card_banner)
    @JvmField val imgAvatar: ImageView = find(R.id.img_avatar)
    @JvmField val messageBody: View = find(R.id.message_body)
    @JvmField val messageContent: View = find(R.id.message_content)
    @JvmField val welcomeLayout: View = find(R.id.welcome_layout)
    @JvmField val searchHighlight: View = find(R.id.search_highlight)
    @JvmField val dateSeparator: View = find(R.id.date_separator)
    @JvmField val messageLayout: RelativeLayout = find(R.id.message_layout)
    @JvmField val rvAssets: RecyclerView = find(R.id.rv_assets)
    @JvmField val rvGrid: RecyclerView = find(R.id.rv_grid)
    @JvmField val rvReplyAvatars: RecyclerView = find(R.id.rv_reply_avatars)
    @JvmField val txtMentionedBy: TextView = find(R.id.txt_mentioned_by)
    @JvmField val txtWelcome1: TextView = find(R.id.txt_welcome_1)
    @JvmField val txtWelcome2: TextView = find(R.id.txt_welcome_2)
    @JvmField val txtWelcome3: TextView = find(R.id.txt_welcome_3)
    @JvmField val txtWelcomeTitle: TextView = find(R.id.txt_welcome_title)
    @JvmField val txtChannelName: TextView = find(R.id.txt_channel_name)
    @JvmField val txtDate: TextView = find(R.id.txt_date)
    @JvmField val txtReply: View = find(R.id.txt_reply)
    @JvmField val replyLine: View = find(R.id.reply_line)
    @JvmField val replyGap: View = find(R.id.reply_gap)
    @JvmField val txtEntityName: TextView = find(R.id.txt_entity_name)
    @JvmField val txtInitials: TextView = find(R.id.txt_initials)
    @JvmField val txtMessage: AppCompatTextView = find(R.id.txt_message)
    @JvmField val txtName: TextView = find(R.id.txt_name)
    @JvmField val txtReplyCount: TextView = find(R.id.txt_reply_count)
    @JvmField val cardFooter: TextView = find(R.id.card_footer)
    @JvmField val cardTitle: TextView = find(R.id.card_title)
    @JvmField val cardSubtitle: TextView = find(R.id.card_subtitle)
    @JvmField val txtTime: TextView = find(R.id.txt_time)
    @JvmField val txtBlocked: AppCompatTextView = find(R.id.txt_blocked)
    @JvmField val mentionsHeader: View = find(R.id.mentions_header)
    @JvmField val welcomeRow1: View = find(R.id.welcome_row_1)
    @JvmField val welcomeRow2: View = find(R.id.welcome_row_2)
    @JvmField val welcomeRow3: View = find(R.id.welcome_row_3)
    @JvmField val btnEnableNotifications: View = find(R.id.btn_enable_notifications)
    @JvmField val gridContainer: View = find(R.id.grid_container)
    @JvmField val embedAction: View = find(R.id.embed_action)
    @JvmField val courseCard: View = find(R.id.course_card)

    /**
     * This last group is resolved like the rest, so the description text and the three preview
     * views must also exist in the layout.
     */
    @JvmField val txtDescription: TextView = find(R.id.txt_description)
    @JvmField val previewHiddenStart: View = find(R.id.preview_hidden_start)
    @JvmField val previewHiddenMiddle: View = find(R.id.preview_hidden_middle)
    @JvmField val previewHiddenEnd: View = find(R.id.preview_hidden_end)

    companion object {
        // @JvmStatic lets Java call MessageItemBinding.inflate(...) directly. The binding wraps
        // the row's own root even when attachToParent also adds that root to parent.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            MessageItemBinding(PlainDataBinding.inflate(inflater, R.layout.item_message, parent, attachToParent))
    }
}
