/*
 * Checks the reactions dialog opened by a long press on a reaction chip. It has one tab for all
 * reactions and one per emoji, and each tab's MembersFragment lists who reacted. A heart reaction
 * from c1 is added to message m1 before the chat opens, so two emojis appear.
 */
package com.community.activities

import app.cylara.MembersFragment
import app.cylara.ReactionsDialogFragment
import com.google.android.material.chip.ChipGroup
import com.google.gson.JsonObject
import com.mathongo.courses.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReactionsDialogTest : ChatTest() {
    @Test
    fun aLongPressOnAReactionShowsWhoReactedPerEmojiAndAll() {
        server.find("messages", "id", "m1").getAsJsonArray("reactions").add(JsonObject().apply {
            addProperty("id", "r9"); addProperty("emoji", "heart"); addProperty("type", "2764"); addProperty("userId", "c1")
        })
        open()
        row("Welcome to the club").at<ChipGroup>(R.id.flow_reactions).getChildAt(0).performLongClick()
        idle()
        val dialog = chat().childFragmentManager.findFragmentByTag("reactions") as ReactionsDialogFragment
        val tabs = dialog.binding.tabLayout
        // The tabs are compared as a set, so their order does not matter.
        assertEquals(setOf("All", "👍 1", "❤ 1"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }.toSet())

        fun page(tab: String, key: String): List<String> {
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text.toString() == tab }.select()
            idle()
            val members = dialog.childFragmentManager.fragments.filterIsInstance<MembersFragment>()
                .first { it.arguments!!.getString("EXTRA_TITLE") == key }
            val list = members.binding.membersList
            return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ") }
        }
        // The All page shows name and emoji per row, while the per-emoji pages show initials and
        // name.
        assertEquals(setOf("Ravi Kumar 👍", "Meera Iyer ❤"), page("All", "All").toSet())
        assertEquals(listOf("RK Ravi Kumar"), page("👍 1", "thumbs_up^^^1f44d"))
        assertEquals(listOf("MI Meera Iyer"), page("❤ 1", "heart^^^2764"))
    }
}
