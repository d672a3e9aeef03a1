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

/**
 * item_message: one row of a message list. The message list reads its views by their short
 * generated names, the thread header (MessageItemFragment) by the long ones.
 */
class MessageItemBinding(root: View) : PlainDataBinding(root) {
    constructor(component: DataBindingComponent?, root: View) : this(root)

    @JvmField val A: View = find(R.id.message_header)
    @JvmField val B: View = find(R.id.admin_badge)
    @JvmField val C: ChipGroup = find(R.id.flow_reactions)
    @JvmField val D: View = find(R.id.unread_dot)
    @JvmField val F: ImageView = find(R.id.card_avatar)
    @JvmField val G: ImageView = find(R.id.card_banner)
    @JvmField val H: ImageView = find(R.id.img_avatar)
    @JvmField val I: View = find(R.id.message_body)
    @JvmField val J: View = find(R.id.message_content)
    @JvmField val L: View = find(R.id.welcome_layout)
    @JvmField val M: View = find(R.id.search_highlight)
    @JvmField val N: View = find(R.id.date_separator)
    @JvmField val O: RelativeLayout = find(R.id.message_layout)
    @JvmField val P: RecyclerView = find(R.id.rv_assets)
    @JvmField val Q: RecyclerView = find(R.id.rv_grid)
    @JvmField val S: RecyclerView = find(R.id.rv_reply_avatars)
    @JvmField val T: TextView = find(R.id.txt_mentioned_by)
    @JvmField val U: TextView = find(R.id.txt_welcome_1)
    @JvmField val V: TextView = find(R.id.txt_welcome_2)
    @JvmField val W: TextView = find(R.id.txt_welcome_3)
    @JvmField val X: TextView = find(R.id.txt_welcome_title)
    @JvmField val Y: TextView = find(R.id.txt_channel_name)
    @JvmField val b0: TextView = find(R.id.txt_date)
    @JvmField val c0: View = find(R.id.txt_reply)
    @JvmField val d0: View = find(R.id.reply_line)
    @JvmField val e0: View = find(R.id.reply_gap)
    @JvmField val f0: TextView = find(R.id.txt_entity_name)
    @JvmField val g0: TextView = find(R.id.txt_initials)
    @JvmField val h0: AppCompatTextView = find(R.id.txt_message)
    @JvmField val i0: TextView = find(R.id.txt_name)
    @JvmField val j0: TextView = find(R.id.txt_reply_count)
    @JvmField val k0: TextView = find(R.id.card_footer)
    @JvmField val l0: TextView = find(R.id.card_title)
    @JvmField val m0: TextView = find(R.id.card_subtitle)
    @JvmField val n0: TextView = find(R.id.txt_time)
    @JvmField val o0: AppCompatTextView = find(R.id.txt_blocked)
    @JvmField val p0: View = find(R.id.mentions_header)
    @JvmField val r0: View = find(R.id.welcome_row_1)
    @JvmField val s0: View = find(R.id.welcome_row_2)
    @JvmField val t0: View = find(R.id.welcome_row_3)
    @JvmField val w: View = find(R.id.btn_enable_notifications)
    @JvmField val x: View = find(R.id.grid_container)
    @JvmField val y: View = find(R.id.embed_action)
    @JvmField val z: View = find(R.id.course_card)

    @JvmField val txtName = i0
    @JvmField val txtMessage = h0
    @JvmField val imgAvatar = H
    @JvmField val txtInitials = g0
    @JvmField val txtDescription: TextView = find(R.id.txt_description)
    @JvmField val flowReactions = C
    @JvmField val rvAssets = P
    @JvmField val previewHiddenStart: View = find(R.id.preview_hidden_start)
    @JvmField val previewHiddenMiddle: View = find(R.id.preview_hidden_middle)
    @JvmField val previewHiddenEnd: View = find(R.id.preview_hidden_end)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            MessageItemBinding(PlainDataBinding.inflate(inflater, R.layout.item_message, parent, attachToParent))
    }
}
