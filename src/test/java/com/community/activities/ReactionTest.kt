/*
 * Tests toggling the thumbs-up reaction on the welcome message, and the refusal when the server
 * has no record of the reaction being removed. thumbs() reads the first reaction chip of that row,
 * and storedReactions() reads the reactions saved on message m1 in the server's table.
 */
package com.community.activities

import com.google.gson.JsonObject
import com.google.android.material.chip.ChipGroup
import com.mathongo.courses.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReactionTest : ChatTest() {
    private fun thumbs() = row("Welcome to the club").at<ChipGroup>(R.id.flow_reactions).getChildAt(0)

    private fun storedReactions() = (server.find("messages", "id", "m1").get("reactions")).asJsonArray.map { it as JsonObject }

    @Test
    fun aTapAddsTheMembersReactionAndASecondTapTakesItBack() {
        open()
        thumbs().performClick()
        waitFor { has(thumbs(), "👍 2") }
        // The member's reaction is appended after the existing one from u2.
        assertEquals(listOf("u2", "u1"), storedReactions().map { it.get("userId").asString })
        thumbs().performClick()
        waitFor { has(thumbs(), "👍 1") }
        assertEquals(listOf("u2"), storedReactions().map { it.get("userId").asString })
    }

    @Test
    fun takingBackAReactionTheMemberDidNotGiveIsRefused() {
        open()
        thumbs().performClick()
        waitFor { has(thumbs(), "👍 2") }
        // Meanwhile the reaction was taken back elsewhere: the screen still shows it as the member's
        server.find("messages", "id", "m1").getAsJsonArray("reactions").remove(1)
        thumbs().performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Reaction not saved: You have not reacted with this", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("u2"), storedReactions().map { it.get("userId").asString })
        // After the refused removal, the chip still shows 2 while the server keeps only u2's
        // reaction.
        assertTrue(has(thumbs(), "👍 2"))
    }
}
