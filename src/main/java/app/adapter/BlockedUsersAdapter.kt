/*
 * Lists the members of a mutable BlockedUsersList and removes one in place once the unblock dialog
 * reports back. The dialog gets the member's name and id through its arguments. Its callback finds
 * the row by user id, not by the bound position, so it still removes the right row after earlier
 * removals.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.billing.ReportBlockDialog
import app.resources.ViewIds
import com.galridex.reader.models.BlockedUsersList
import com.mathongo.courses.R
import util.FormatUtils

/** The blocked members, each with an Unblock action that asks first (ReportBlockDialog). */
class BlockedUsersAdapter(private val activity: FragmentActivity, private val users: BlockedUsersList?) :
    RecyclerView.Adapter<BlockedUsersAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = users?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_blocked_user, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Safe while getItemCount returns 0 for a null list, because then no row is bound.
        val member = users!![position]
        val name = FormatUtils.displayName(member)
        holder.itemView.findViewById<TextView>(ViewIds.txt_name).text = name
        holder.itemView.findViewById<View>(ViewIds.txt_unblock).setOnClickListener {
            val dialog = ReportBlockDialog.newInstance(object : ReportBlockDialog.OnUserBlockUnblockListener {
                // The block flag is not checked, so any reported result removes the row.
                override fun onUserBlockUnblocked(userId: String, block: Boolean) {
                    // If the id is no longer in the list, nothing changes.
                    val index = users.indexOfFirst { it.userId == userId }
                    if (index >= 0) {
                        users.removeAt(index)
                        notifyItemRemoved(index)
                    }
                }
            })
            dialog.arguments = bundleOf("IS_UNBLOCK_USER" to true, "NAME" to name, "userID" to member.userId)
            dialog.show(activity.supportFragmentManager, "report_block")
        }
    }
}
