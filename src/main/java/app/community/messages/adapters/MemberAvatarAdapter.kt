/*
 * Shows the small avatars of the members who replied to a message. Each bind passes the member's
 * avatar URL, thumbnail and FormatUtils display name to ImageLoader.loadAvatar, together with both
 * views, and leaves it to ImageLoader how the picture and the initials are filled.
 */
package app.community.messages.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.cylara.MessageFragment
import com.mathongo.courses.R
import model.Member
import util.FormatUtils
import util.ImageLoader

/** The small faces of the members who replied to a message. */
class MemberAvatarAdapter(
    private val activity: AppCompatActivity,
    private val members: ArrayList<Member>,
    private val fragment: MessageFragment,
) : RecyclerView.Adapter<MemberAvatarAdapter.Holder>() {
    /**
     * Both views are found once per holder; the initials view is handed to ImageLoader alongside
     * the image rather than set here.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.avatar_image)!!
        val initials: TextView = view.findViewById(R.id.avatar_initials)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_avatar, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val member = members[position]
        // Rows follow the order of the members list, which the adapter reads by position without
        // copying.
        ImageLoader.loadAvatar(holder.image, member.avatarUrl, holder.initials, FormatUtils.displayName(member), member.thumbnail)
    }

    override fun getItemCount() = members.size
}
