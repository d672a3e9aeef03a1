package app.community.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/** A data binding for a layout without variables: it only holds the layout's views. */
abstract class PlainDataBinding(root: View) : ViewDataBinding(null as DataBindingComponent?, root, 0) {
    init {
        setRootTag(root)
    }

    protected fun <T : View> find(id: Int): T = root.findViewById(id)
        ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false

    companion object {
        /** Inflates a layout for a binding's static inflate(inflater, parent, attachToParent). */
        fun inflate(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attach: Boolean): View =
            inflater.inflate(layout, parent, false).also { if (attach) parent?.addView(it) }
    }
}
