/*
 * Finds the suggestions list once, through find, when the binding is built.
 */
package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import app.community.databinding.PlainDataBinding
import com.mathongo.courses.R

/** dialog_message_suggestions: the list of suggested messages. */
class MessageSuggestionsBinding(root: View) : PlainDataBinding(root) {
    /**
     * Takes a binding component and ignores it; only root is used.
     */
    constructor(component: DataBindingComponent?, root: View) : this(root)

    @JvmField val rvSuggestions: RecyclerView = find(R.id.rv_suggestions)
}
