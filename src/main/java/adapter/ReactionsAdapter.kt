/*
 * Lists MessageItem reactions in one of two layouts. With no body it shows the sender's avatar and
 * display name; otherwise it shows the body as the title and a decoded reaction symbol beside it.
 * The decoding uses the same "label^^^hex" scheme as SessionPagerAdapter.decodeTitle.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import databinding.ReactionItemBinding
import html.HtmlUtils
import model.MessageItem
import util.CropSettings
import util.FormatUtils

class ReactionsAdapter(
    private val activity: AppCompatActivity,
    private val reactionsList: ArrayList<MessageItem>
) :
    RecyclerView.Adapter<ReactionsAdapter.ReactionViewHolder>() {

    class ReactionViewHolder(itemBinding: ReactionItemBinding) : RecyclerView.ViewHolder(itemBinding.getRoot()) {
        val binding: ReactionItemBinding

        init {
            binding = itemBinding
        }
    }

    override fun onBindViewHolder(holder: ReactionViewHolder, position: Int) {
        val reaction: MessageItem = reactionsList[position]
        val body = reaction.body
        if (body.isNullOrEmpty()) { // no text: show the sender
            val sender = reaction.sender
            // sender may be null here, so the safe calls pass null values on to
            // CropSettings.loadAvatar.
            CropSettings.loadAvatar(holder.binding.avatarImage,
                sender?.avatarUrl, holder.binding.avatarPlaceholder, FormatUtils.displayName(sender), sender?.profileImageForTwoDaysBlur);
            holder.binding.titleText.text = if (sender != null) FormatUtils.displayName(sender) else null
            holder.binding.senderLayout.visibility = View.VISIBLE
            holder.binding.reactionText.visibility = View.GONE
        } else { // text with its decoded reaction
            holder.binding.senderLayout.visibility = View.GONE
            holder.binding.reactionText.visibility = View.VISIBLE
            holder.binding.titleText.text = reaction.body

            // This branch requires emojiCode to be set; a null value throws during binding.
            holder.binding.reactionText.text=decodeHtmlText(reaction.emojiCode!!)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReactionViewHolder {
        val binding = ReactionItemBinding.inflate(
            LayoutInflater.from(activity), parent,
            false
        )

        return ReactionViewHolder(binding)
    }

    override fun getItemCount() = reactionsList.size;


    /**
     * Splits s on "^^^" and builds a hexadecimal character reference from the second part; for
     * example "label^^^41" gives "&#x41;". If the unescaped result has fewer than four chars it is
     * returned; otherwise the first part is formatted and returned instead. Input without "^^^"
     * splits into one element, so result[1] throws IndexOutOfBoundsException.
     */
    fun decodeHtmlText(s:String):String{
        val result = s.split("^^^")
        val emoji = HtmlUtils.unescape("&#x" + result[1] + ";")
        return if (emoji.length >= 4) {
            FormatUtils.formatLabel(result[0]).toString()
        } else {
            emoji
        }
    }
}
