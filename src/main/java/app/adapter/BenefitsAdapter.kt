/*
 * Renders each element of an untyped benefits list through toString, and a null list shows no
 * rows.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.coursepage.ItemMembershipChecklistBinding

/** A membership's benefits, one checklist row (item_membership_checklist) each. */
class BenefitsAdapter(private val context: Context, private val benefits: List<*>?) :
    RecyclerView.Adapter<BenefitsAdapter.Row>() {

    class Row(val binding: ItemMembershipChecklistBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(ItemMembershipChecklistBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = benefits?.size ?: 0

    override fun onBindViewHolder(holder: Row, position: Int) {
        // A null element gives null text, shown as an empty row.
        holder.binding.txtChecklist.text = benefits?.get(position)?.toString()
    }
}
