/*
 * Shows a bottom sheet with up to three choices for the host ExoPlayerActivity. Two of the choices
 * can be hidden through boolean arguments that newInstance stores. onCreate reads those flags
 * before onCreateView inflates the layout and calls setupOptions, which sets each option's
 * visibility and links each click to a matching activity callback followed by dismissal. After
 * every layout pass, the sheet is forced fully expanded with a peek height of zero.
 */
package app.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.coursepage.ExoOptionsBinding
import utils.ArgumentKeys
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mathongo.courses.R
import com.galridex.reader.activity.ExoPlayerActivity

class ExoPlayerOptionsDialog : BottomSheetDialogFragment() {

  /**
   * Stays true only when the fragment has no arguments bundle at all; if a bundle exists but lacks
   * the key, getBoolean gives false instead.
   */
  private var showFirstOption = true
  private var showSecondOption = true
  lateinit var binding: ExoOptionsBinding

  private fun setupOptions() {

    if (showFirstOption){
      binding.firstOption.visibility = View.VISIBLE
    }else{
      binding.firstOption.visibility = View.GONE
    }

    if (showSecondOption){
      binding.secondOption.visibility = View.VISIBLE
    }else{
      binding.secondOption.visibility = View.GONE
    }

    // This cast throws unless the host activity is an ExoPlayerActivity, so the dialog can only be
    // shown from that screen.
    val exoActivity = activity as ExoPlayerActivity
    // This option is wired whatever the two flags say, so it is always shown and always clickable.
    binding.alwaysVisibleOption.setOnClickListener {
      onAlwaysVisibleOptionClick(exoActivity, this, it)
    }

    binding.secondOption.setOnClickListener {
      onSecondOptionClick(exoActivity, this, it)
    }

    binding.firstOption.setOnClickListener {
      onFirstOptionClick(exoActivity, this, it)
    }
  }

  private fun onAlwaysVisibleOptionClick(exoActivity: ExoPlayerActivity, dialog: ExoPlayerOptionsDialog, view: View) {
    exoActivity.onAlwaysVisibleOptionSelected()
    dialog.dismiss()
  }

  private fun onSecondOptionClick(exoActivity: ExoPlayerActivity,dialog: ExoPlayerOptionsDialog, view: View) {
    exoActivity.onSecondOptionSelected()
    dialog.dismiss()
  }

  private fun onFirstOptionClick(exoActivity: ExoPlayerActivity,dialog: ExoPlayerOptionsDialog, view: View) {
    exoActivity.onFirstOptionSelected()
    dialog.dismiss()
  }

  /**
   * Finds the sheet container inside the dialog window; the !! calls throw if the dialog is not a
   * BottomSheetDialog or the container is not found.
   */
  private fun expandBottomSheet(dialog: ExoPlayerOptionsDialog) {
    val bottomSheetDialog = dialog.dialog as BottomSheetDialog?
    val bottomSheet = bottomSheetDialog!!.findViewById<FrameLayout>(R.id.design_bottom_sheet)
    val behavior = BottomSheetBehavior.from(bottomSheet!!)

    behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    behavior.setPeekHeight(0)
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    // setStyle has to run before super.onCreate so the bottom sheet theme is already set when the
    // dialog is built.
    setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    super.onCreate(savedInstanceState)
    arguments?.let { bundle ->
      showFirstOption = bundle.getBoolean(ArgumentKeys.firstOptionKey())
      showSecondOption = bundle.getBoolean(ArgumentKeys.secondOptionKey())
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    binding = ExoOptionsBinding.inflate(inflater, container, false)
    setupOptions()
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // expand the sheet fully whenever the layout is done
    view.getViewTreeObserver().addOnGlobalLayoutListener { expandBottomSheet(this) }
  }

  companion object Factory {
    /**
     * Both flags go into the arguments bundle, so a recreated fragment reads the same values again
     * in onCreate.
     */
    fun newInstance(showFirstOption: Boolean, showSecondOption: Boolean): ExoPlayerOptionsDialog {
      val fragment = ExoPlayerOptionsDialog()
      val argument = Bundle()
      argument.apply {
        putBoolean(ArgumentKeys.firstOptionKey(), showFirstOption)
        putBoolean(ArgumentKeys.secondOptionKey(), showSecondOption)
      }
      fragment.setArguments(argument)
      return fragment
    }
  }
}
