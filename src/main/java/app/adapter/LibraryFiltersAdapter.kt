/*
 * Writes tick state straight into the VerticalFilter objects of the public items list, so callers
 * read the choices back from items.
 */
package app.adapter

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.models.VerticalFilter

/** The library's course filters as check boxes; a tick marks the filter selected. */
class LibraryFiltersAdapter(private val activity: FragmentActivity, val items: ArrayList<VerticalFilter>) :
    RecyclerView.Adapter<LibraryFiltersAdapter.Holder>() {

    class Holder(val box: CheckBox) : RecyclerView.ViewHolder(box)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(CheckBox(activity))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val filter = items[position]
        /**
         * The old listener is detached first, so setting isChecked on a recycled box does not
         * write into the wrong filter.
         */
        holder.box.setOnCheckedChangeListener(null)
        holder.box.text = filter.name
        holder.box.isChecked = filter.selected
        holder.box.setOnCheckedChangeListener { _, checked -> filter.selected = checked }
    }

    override fun getItemCount() = items.size
}
