/*
 * Shows one full-screen dialog in one of three roles, chosen by argument flags: a confirmation
 * that a comment, post or member was reported, a prompt to block a user, or a prompt to unblock
 * one. onViewCreated reads the flags, name and id, then rewrites the icon, title, description and
 * buttons for that role. On submit in block or unblock mode, it runs BlockUserTask, shows a toast
 * and notifies the listener. Both buttons dismiss the dialog and finish the host activity unless
 * it is HomeActivity or CommentDetailActivity; the one exception is cancel on the block prompt,
 * which leaves the activity open.
 */
package app.billing

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.resources.ViewIds
import app.util.BlockUserTask
import com.google.android.material.button.MaterialButton
import com.mathongo.courses.R
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.CommentDetailActivity
import com.galridex.reader.home.activities.HomeActivity

class ReportBlockDialog : DialogFragment() {

  /**
   * Each flag defaults to false and is filled from the arguments in onViewCreated. When several
   * are true, the report flags win over block, and block wins over unblock.
   */
  private var isCommentReported = false
  private var isPostReported = false
  private var isUserReported = false
  private var isBlockUser = false
  private var isUnblockUser = false
  private var userName : String? = null
  private var userId : String? = null
  private val appLevel = ApplicationLevel.getInstance()
  /**
   * Set only through setListener or newInstance; it is a plain field and is not kept in the
   * arguments.
   */
  private var listener: OnUserBlockUnblockListener? = null

  fun setListener(listener: OnUserBlockUnblockListener?) {
    this.listener = listener
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
    return dialog
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val dv = inflater.inflate(R.layout.dialog_report_block, container, false)
    getDialog()!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // Touching outside does not close the dialog, so the user has to pick one of its two buttons.
    getDialog()!!.setCanceledOnTouchOutside(false)
    return dv
  }

  override fun onStart() {
    super.onStart()
    val window = getDialog()?.getWindow()
    // Fills the screen in both directions; the transparent background leaves only what the
    // inflated layout draws visible.
    window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // A missing bundle or key gives false for each flag, and leaves the name and id null.
    isCommentReported = arguments?.getBoolean("IS_COMMENT_REPORTED_SUCCESS") ?: false
    isPostReported = arguments?.getBoolean("IS_POST_REPORTED_SUCCESS") ?: false
    isUserReported = arguments?.getBoolean("IS_USER_REPORTED_SUCCESS") ?: false
    isBlockUser = arguments?.getBoolean("IS_BLOCK_USER") ?: false
    isUnblockUser = arguments?.getBoolean("IS_UNBLOCK_USER") ?: false
    userName = arguments?.getString("NAME")
    userId = arguments?.getString("userID")

    // Report confirmation mode shows the success icon tinted green, hides the cancel link and
    // labels the submit button "got it".
    if (isUserReported || isPostReported || isCommentReported) {

      val itemView = requireView().findViewById<AppCompatImageView>(ViewIds.ic_icon_top)
      itemView.setImageResource(R.drawable.ic_block_success)
      itemView.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.colorCheckGreen), PorterDuff.Mode.SRC_IN)

      requireView().findViewById<AppCompatTextView>(ViewIds.txt_cancel).visibility = View.GONE
      requireView().findViewById<MaterialButton>(ViewIds.btn_submit).setText(appLevel.getLocalizedString(R.string.got_it, "got_it"))

      view.findViewById<AppCompatTextView>(ViewIds.txt_description).text = appLevel.getLocalizedString(R.string.report_success_msg, "report_success_msg")

      // The title is checked in the order post, comment, member, so a bundle with several report
      // flags shows the post text.
      if (isPostReported) {
        view.findViewById<AppCompatTextView>(ViewIds.txt_title).text = appLevel.getLocalizedString(R.string.post_reported_success, "post_reported_success")
      }
      else if (isCommentReported) {
        view.findViewById<AppCompatTextView>(ViewIds.txt_title).text = appLevel.getLocalizedString(R.string.comment_reported_successfully, "comment_reported_successfully")
      }
      else if (isUserReported) {
        view.findViewById<AppCompatTextView>(ViewIds.txt_title).text = appLevel.getLocalizedString(R.string.member_reported_success, "member_reported_success")
      }

    }else if (isBlockUser) {

      val itemView = requireView().findViewById<AppCompatImageView>(ViewIds.ic_icon_top)
      itemView.setImageResource(R.drawable.ic_block_new)

      view.findViewById<MaterialButton>(ViewIds.btn_submit).setText(getString(R.string.yes_block_them))
      // The description and button use only the first word of the name, so "Ada Lovelace" gives
      // "Ada" and a null name gives "". The title receives the full name as it is.
      view.findViewById<AppCompatTextView>(ViewIds.txt_description).text = appLevel.getFormattedLocalizedString(R.string.block_user_message, "block_user_message", userName?.split(" ")?.get(0) ?: "")
      view.findViewById<AppCompatTextView>(ViewIds.txt_title).text = appLevel.getFormattedLocalizedString(R.string.block_user_, "block_user_", userName)
      view.findViewById<MaterialButton>(ViewIds.btn_submit).text = appLevel.getFormattedLocalizedString(R.string.block_user_, "block_user_", userName?.split(" ")?.get(0) ?: "")

    }else if (isUnblockUser) {

      val itemView = requireView().findViewById<AppCompatImageView>(ViewIds.ic_icon_top)
      itemView.setImageResource(R.drawable.ic_unblock_new)

      view.findViewById<MaterialButton>(ViewIds.btn_submit).setText(getString(R.string.yes_unblock_them))
      view.findViewById<AppCompatTextView>(ViewIds.txt_description).text = appLevel.getLocalizedString(R.string.unblock_user_message, "unblock_user_message")
      view.findViewById<AppCompatTextView>(ViewIds.txt_title).text = appLevel.getFormattedLocalizedString(R.string.un_block_user_, "un_block_user_", userName)
      // As in block mode, the button text set just above is replaced by this formatted first-name
      // label.
      view.findViewById<MaterialButton>(ViewIds.btn_submit).text = appLevel.getFormattedLocalizedString(R.string.un_block_user_, "un_block_user_", userName?.split(" ")?.get(0) ?: "")
    }

    // All three modes share one submit handler; in report mode neither branch in onSubmitClick
    // matches, so it only dismisses and may finish the host.
    view.findViewById<MaterialButton>(ViewIds.btn_submit).setOnClickListener {
      onSubmitClick(this, it)
    }

    view.findViewById<AppCompatTextView>(ViewIds.txt_cancel).setOnClickListener {
      onCancelClick(this, it)
    }
  }

  private fun onCancelClick(dialog: ReportBlockDialog, it: View?) {
    val wasBlockUser = dialog.isBlockUser
    dialog.dismiss()
    // Cancel on the block prompt only closes the dialog. In unblock and report modes, cancel also
    // finishes the host activity unless it is HomeActivity or CommentDetailActivity.
    if (wasBlockUser) {
      return
    }
    if (dialog.requireActivity() !is HomeActivity && dialog.requireActivity() !is CommentDetailActivity) {
      dialog.requireActivity().finish()
    }
  }

  private fun onSubmitClick(dialog:ReportBlockDialog, view: View) {
    if (dialog.isBlockUser) {
      // Runs BlockUserTask on the thread pool with the user id and the word "block". The toast and
      // listener call run straight away without waiting for the task's result.
      BlockUserTask(dialog.requireActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOf(dialog.userId, "block"))
      Toast.makeText(dialog.requireActivity(), dialog.appLevel.getLocalizedString(R.string.blocked_success, "blocked_success"), Toast.LENGTH_LONG).show()
      // The listener gets true here and false in the unblock branch. It is called only when both
      // the id and the listener are non-null.
      dialog.userId?.let {
        dialog.listener?.onUserBlockUnblocked(it, true)
      }
    }
    else if (dialog.isUnblockUser) {
      BlockUserTask(dialog.requireActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOf(dialog.userId, "unblock"))
      Toast.makeText(dialog.requireActivity(), dialog.appLevel.getLocalizedString(R.string.unblocked_success, "unblocked_success"), Toast.LENGTH_LONG).show()
      dialog.userId?.let {
        dialog.listener?.onUserBlockUnblocked(it, false)
      }
    }

    dialog.dismiss()

    // These two hosts stay open; any other host activity finishes after submit, in all three
    // modes.
    if (dialog.requireActivity() is HomeActivity || (dialog.requireActivity() is CommentDetailActivity)) {
      return
    }
    dialog.requireActivity().finish()
  }

  companion object {
    /**
     * Sets no arguments, so unless a caller adds a bundle, every flag reads false and only the
     * layout's default texts appear.
     */
    fun newInstance(listener: OnUserBlockUnblockListener): ReportBlockDialog {
      val fragment = ReportBlockDialog()
      fragment.setListener(listener)
      return fragment
    }
  }

  /**
   * Receives the user id from the arguments, with block true after a block and false after an
   * unblock.
   */
  interface OnUserBlockUnblockListener {
    fun onUserBlockUnblocked(userId: String, block: Boolean)
  }
}
