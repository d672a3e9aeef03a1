/*
 * Robolectric tests of reporting, blocking and unblocking. They use the chat helpers and the
 * server inherited from ChatTest. Each test opens the chat or the blocked-accounts screen and
 * reaches sheets and dialogs by fragment tag: report_abuse, block_user, report_block and
 * tag_sheet_transaction_fragment. It taps through them, then checks the toasts, the screen and the
 * server's reports or blocks table. Tests that start with someone already blocked post the block
 * through HttpClient before any screen opens, so the screen loads that state.
 */
package app.billing

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.community.activities.ChatTest
import com.galridex.reader.home.activities.BlockedUsersActivity
import com.galridex.reader.home.activities.SettingsActivity
import com.google.gson.JsonObject
import com.mathongo.courses.R
import network.HttpClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import util.SessionUtility

/** Reporting, blocking and unblocking, signed in as Asha; Ravi wrote the voice-note message. */
@RunWith(RobolectricTestRunner::class)
class ModerationTest : ChatTest() {
    /**
     * Reads the server's blocks table again on every call, so waits on it see later writes.
     */
    private fun blocks() = server.table("blocks").map { it as JsonObject }

    /**
     * Gives null if no fragment has the tag, if it is not a DialogFragment, or if its view is not
     * created yet. Callers use it both to wait and, with !!, to fail at once.
     */
    private fun shown(host: FragmentActivity, tag: String): View? =
        (host.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.view

    /**
     * Waits for the latest toast to equal the text exactly. A toast shown earlier with other text
     * does not end the wait.
     */
    private fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    /** Long-presses the row and taps the action in the message actions sheet. */
    private fun action(rowText: String, action: Int) {
        row(rowText).performLongClick()
        idle()
        // The actions sheet lives in the chat fragment's child fragment manager, not the
        // activity's. The !! calls fail the test at once if the long-press opened no sheet.
        chat().childFragmentManager.findFragmentByTag("tag_sheet_transaction_fragment")!!.view!!.at<View>(action).performClick()
        idle()
    }

    private fun openReportSheet(): View {
        open()
        action("Sharing my voice note", R.id.action_report)
        // Unlike the actions sheet, the report dialog is looked up in the activity's fragment
        // manager.
        return shown(activity, "report_abuse")!!
    }

    @Test
    fun aMemberReportsAMessageAndTheDialogConfirmsIt() {
        val sheet = openReportSheet()
        sheet.at<EditText>(R.id.report_abuse_edit_text).setText("Spam link")
        sheet.at<View>(R.id.submit_error_button).performClick()
        waitFor { shown(activity, "report_block") != null }
        val dialog = shown(activity, "report_block")!!
        assertTrue(has(dialog, "Post reported"))
        val report = server.table("reports")[0] as JsonObject
        // The stored report names the reporter u1, the kind "message", the reported message m3 and
        // the typed text, in that field order.
        assertEquals(listOf("u1", "message", "m3", "Spam link"), listOf("by", "kind", "targetId", "text").map { report.get(it).asString })
        dialog.at<View>(R.id.btn_submit).performClick()
        // Confirming the "Post reported" dialog finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anEmptyReportIsRefused() {
        val sheet = openReportSheet()
        val submit = sheet.at<TextView>(R.id.submit_error_button)
        // With an empty field, the sheet itself refuses with a toast.
        submit.performClick()
        assertEquals("Please tell us what is wrong", ShadowToast.getTextOfLatestToast())
        // Only spaces: the sheet lets it through, the server refuses it and the sheet takes another try
        sheet.at<EditText>(R.id.report_abuse_edit_text).setText("   ")
        submit.performClick()
        // Checked straight after the click: submit stays disabled while the request is out.
        assertTrue(!submit.isEnabled)
        toast("Report not sent: A report needs a text")
        // After the server's refusal toast, submit is enabled again for another try.
        assertTrue(submit.isEnabled)
        assertEquals(0, server.table("reports").size())
    }

    @Test
    fun blockingAMessagesAuthorFromTheChatHidesTheirPosts() {
        open()
        action("Sharing my voice note", R.id.action_block)
        val sheet = shown(activity, "block_user")!!
        assertTrue(has(sheet, "Block Ravi Kumar"))
        sheet.at<View>(R.id.btn_action).performClick()
        toast("Blocked. You won't see their posts.")
        waitFor { blocks().isNotEmpty() }
        // The block is stored against the message's author, u2.
        assertEquals("u2", blocks()[0].get("userId").asString)
        // The author's post is replaced by a placeholder row offering to unblock.
        assertTrue(has(row("This post is hidden"), "Unblock them"))
        assertTrue(rows().none { has(it, "Sharing my voice note") })
    }

    @Test
    fun aHiddenPostIsShownAgainOnceItsAuthorIsUnblocked() {
        HttpClient.post("community/members/u2/block", emptyMap())
        open()
        // The placeholder's txt_blocked link opens the unblock sheet in the activity's fragment
        // manager.
        row("This post is hidden").at<View>(R.id.txt_blocked).performClick()
        idle()
        val sheet = shown(activity, "tag_sheet_transaction_fragment")!!
        assertTrue(has(sheet, "Unblock Ravi Kumar"))
        sheet.at<View>(R.id.btn_action).performClick()
        waitFor { rows().any { has(it, "Sharing my voice note") } }
        // The post shows again, and the server's block is removed.
        waitFor { blocks().isEmpty() }
    }

    @Test
    fun theCreatorBlocksAMemberFromTheirProfileAfterConfirming() {
        val session = SessionUtility.getInstance(RuntimeEnvironment.getApplication())
        // The role is written into the stored user info before opening, so the chat opens as a
        // creator. Tapping the message header then offers a block button.
        session.setUserInfo(JSONObject(session.userInfo).put("role", "creator").toString())
        open()
        row("Sharing my voice note").at<View>(R.id.message_header).performClick()
        idle()
        shown(activity, "tag_sheet_transaction_fragment")!!.at<View>(R.id.btn_block_member).performClick()
        idle()
        val dialog = shown(activity, "report_block")!!
        assertTrue(has(dialog, "Block Ravi Kumar"))
        dialog.at<TextView>(R.id.btn_submit).performClick()
        // Read at once without waiting: the toast is shown on the click itself.
        assertEquals("Blocked. You won't see their posts.", ShadowToast.getTextOfLatestToast())
        waitFor { blocks().isNotEmpty() }
        assertEquals("u2", blocks()[0].get("userId").asString)
        assertTrue(activity.isFinishing)
    }

    /** Settings, then Blocked accounts, as a member goes there. */
    private fun openBlockedAccounts(): BlockedUsersActivity {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val content = settings.findViewById<android.view.ViewGroup>(android.R.id.content)
        // Depth-first search of the settings content for the first TextView whose text equals
        // "Blocked accounts". Any other view ends its branch with null.
        fun find(v: View): View? = if (v is TextView && v.text == "Blocked accounts") v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(content)!!.performClick()
        // The click only records the intent under Robolectric. The test starts
        // BlockedUsersActivity from that recorded intent, with whatever extras settings put in it.
        val blocked = Robolectric.buildActivity(BlockedUsersActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        waitFor { (blocked.findViewById<RecyclerView>(R.id.rv_blocked_users).adapter) != null }
        idle()
        return blocked
    }

    @Test
    fun aMemberReviewsBlockedAccountsAndUnblocksOne() {
        HttpClient.post("community/members/u2/block", emptyMap())
        val blocked = openBlockedAccounts()
        val list = blocked.findViewById<RecyclerView>(R.id.rv_blocked_users)
        assertTrue(has(list, "Ravi Kumar"))
        list.getChildAt(0).at<View>(R.id.txt_unblock).performClick()
        idle()
        val dialog = shown(blocked, "report_block")!!
        assertTrue(has(dialog, "Unblock Ravi Kumar"))
        dialog.at<View>(R.id.btn_submit).performClick()
        // The row leaves the list before the server confirms; the blocks table is awaited only
        // afterwards.
        assertEquals(0, list.adapter!!.itemCount)
        waitFor { blocks().isEmpty() }
        assertTrue(blocked.isFinishing)
        // With no one blocked, the list says so
        val empty = openBlockedAccounts().findViewById<View>(R.id.ll_empty)
        assertTrue(has(empty, "You have not blocked anyone yet."))
    }

    @Test
    fun unblockingSomeoneNotBlockedIsRefused() {
        HttpClient.post("community/members/u2/block", emptyMap())
        val blocked = openBlockedAccounts()
        // Removes the block behind the screen's back, so the list still shows the member and the
        // unblock request reaches a server with nothing to undo.
        server.table("blocks").remove(0)
        blocked.findViewById<RecyclerView>(R.id.rv_blocked_users).getChildAt(0).at<View>(R.id.txt_unblock).performClick()
        idle()
        shown(blocked, "report_block")!!.at<View>(R.id.btn_submit).performClick()
        toast("Not saved: This member is not blocked")
    }
}
