/*
 * Shows a bottom sheet with a title taken from its arguments and two buttons that run callbacks
 * supplied by the caller. Callers build it through newInstance, which puts the title into the
 * arguments bundle, and register the callbacks with the two setters. onViewCreated reads the title
 * back and wires each button to its callback.
 */
package app.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.coursepage.ActionBottomSheetBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ActionBottomSheet : BottomSheetDialogFragment() {

    private var binding: ActionBottomSheetBinding? = null
    /**
     * Callbacks live only in these fields, not in the arguments, so an instance rebuilt from its
     * arguments has none until the setters run again.
     */
    private var onPositiveAction: (() -> Unit)? = null
    private var onNegativeAction: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ActionBottomSheetBinding.inflate(layoutInflater)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let {
            arguments?.getString("title")?.let { title ->
                it.titleText.text = title
            }

            // Neither click dismisses the sheet, so closing is left to the callback, and a null
            // callback makes the button do nothing.
            it.positiveButton.setOnClickListener { v -> onPositiveClick(v) }
            it.negativeButton.setOnClickListener { v -> onNegativeClick(v) }
        }
    }

    private fun onPositiveClick(view: View) {
        onPositiveAction?.invoke()
    }

    private fun onNegativeClick(view: View) {
        onNegativeAction?.invoke()
    }

    companion object {
        fun newInstance(title: String): ActionBottomSheet {
            val actionBottomSheet = ActionBottomSheet()
            val bundle = Bundle()
            bundle.putString("title", title)
            actionBottomSheet.arguments = bundle
            return actionBottomSheet
        }
    }

    fun setOnPositiveAction(onPositiveAction: (() -> Unit)?) {
        this.onPositiveAction = onPositiveAction
    }

    fun setOnNegativeAction(onNegativeAction: (() -> Unit)?) {
        this.onNegativeAction = onNegativeAction
    }
}
