package app.util

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.billing.ReportAbuseSheet
import app.billing.ReportBlockDialog
import app.channel.ChannelApi
import com.mathongo.courses.R
import model.Member
import model.MessageModel
import util.FormatUtils

/**
 * Reporting from the chat: the abuse report sheet takes the text, the server stores the report, and
 * ReportBlockDialog confirms it (a reply in a thread is a comment, else a post). Blocking a member
 * from their profile asks first in ReportBlockDialog, which blocks through BlockUserTask.
 */
object ReportFlow {
    fun reportMessage(activity: FragmentActivity, message: MessageModel) = report(activity,
        "community/messages/${message.id}/report",
        if (message.parentId != null) "IS_COMMENT_REPORTED_SUCCESS" else "IS_POST_REPORTED_SUCCESS")

    fun reportMember(activity: FragmentActivity, member: Member) =
        report(activity, "community/members/${member.userId}/report", "IS_USER_REPORTED_SUCCESS")

    fun blockMember(activity: FragmentActivity, member: Member) = ReportBlockDialog().apply {
        arguments = bundleOf("IS_BLOCK_USER" to true, "NAME" to FormatUtils.displayName(member), "userID" to member.userId)
    }.show(activity.supportFragmentManager, "report_block")

    private fun report(activity: FragmentActivity, path: String, reported: String) {
        val sheet = ReportAbuseSheet()
        sheet.setListener { text ->
            ChannelApi.async({ ChannelApi.post(path, mapOf("text" to text)) }) { result ->
                result.fold({
                    sheet.dismiss()
                    ReportBlockDialog().apply { arguments = bundleOf(reported to true) }
                        .show(activity.supportFragmentManager, "report_block")
                }, {
                    FormatUtils.showToast(activity, activity.getString(R.string.report_not_sent, it.message))
                    sheet.enableSubmit()
                })
            }
        }
        sheet.show(activity.supportFragmentManager, "report_abuse")
    }
}
