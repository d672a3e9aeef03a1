/*
 * Tests the chat's attachment flows: picking a file, cropping a camera photo, and playing audio
 * from a message. Each test opens the chat through ChatTest.open() and then either reaches the
 * attachment chooser with chooser() or taps the audio row. Results are fed back through the
 * activity's shadow, since Robolectric starts no real picker or cropper. The audio tests set up
 * ShadowMediaPlayer for the file's URL before the dialog creates its player, and read that private
 * player by reflection to check its state.
 */
package com.community.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.cylara.AudioPlayerDialogFragment
import app.cylara.ChooseAttachmentDialog
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.google.gson.JsonObject
import com.mathongo.courses.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException
import android.media.MediaPlayer

@RunWith(RobolectricTestRunner::class)
class AttachmentTest : ChatTest() {
    /**
     * Clicking attach shows the chooser as a child fragment tagged "attach"; idle() lets that
     * transaction commit before the lookup.
     */
    private fun chooser(): ChooseAttachmentDialog {
        chat().binding.btnAttach.performClick()
        idle()
        return chat().childFragmentManager.findFragmentByTag("attach") as ChooseAttachmentDialog
    }

    @Test
    fun aPickedFileIsUploadedAndSentWithTheMessage() {
        open()
        // The permission is granted beforehand, so the file option can start the picker without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE")
        chooser().binding.optionFile.performClick()
        // The picker intent is queued on a later turn, so the test waits until a
        // started-for-result entry appears.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val file = File(RuntimeEnvironment.getApplication().filesDir, "notes.txt").apply { writeText("chapter 3 notes") }
        // The result is delivered against the same request intent, so it reaches the chat's
        // handler for that request.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
        assertEquals(View.VISIBLE, chat().binding.attachmentsList.visibility)
        send("My notes")
        waitFor { rows().any { has(it, "My notes") && has(it, "notes.txt") } }
        // The upload record's details hold the size. "chapter 3 notes" is 15 characters, which
        // gives 15 bytes.
        assertEquals("15 bytes", (server.table("uploads")[0] as JsonObject).get("details").asString)
    }

    @Test
    fun aCameraPhotoIsCroppedIntoTheAttachments() {
        open()
        chooser().binding.optionCamera.performClick()
        idle()
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, crop.intent.component!!.className)
        val photo = File(RuntimeEnvironment.getApplication().filesDir, "photo.jpg").apply { writeBytes(ByteArray(10)) }
        // Both the original and the cropped URI point to the same 10-byte file. The remaining
        // rectangles, points and rotation are left empty or zero.
        val result = CropImage.ActivityResult(Uri.fromFile(photo), Uri.fromFile(photo), null, floatArrayOf(), Rect(), 0, Rect(), 1)
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result))
        idle()
        // One selected item shows that the crop result was added to the attachment adapter.
        assertEquals(1, chat().getAttachmentAdapter()!!.getSelectedItems().size)
        assertEquals(View.VISIBLE, chat().binding.attachmentsList.visibility)
    }

    @Test
    fun anAudioAttachmentPlaysPausesAndSeeks() {
        val url = "https://files.academy.example/notes/session.m4a"
        // The media info must be registered before the dialog creates its player. The first
        // argument is the 60000 ms duration and the second is a zero preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60000, 0))
        open()
        row("voice note").at<RecyclerView>(R.id.rv_assets).getChildAt(0).performClick()
        idle()
        val dialog = chat().childFragmentManager.findFragmentByTag("audio") as AudioPlayerDialogFragment
        // The player is a private field of the dialog, so it is read by reflection.
        val player = AudioPlayerDialogFragment::class.java.getDeclaredField("player").apply { isAccessible = true }
        val media = player.get(dialog) as MediaPlayer
        assertTrue(media.isPlaying)
        val seek = dialog.binding.seekBar
        seek.progress = 30000
        // Setting progress from code reports fromUser as false, so the listener is called directly
        // with true, as a user drag would call it.
        shadowOf(seek).onSeekBarChangeListener.onProgressChanged(seek, 30000, true)
        // The range allows for playback moving on between the seek and the check.
        waitFor { media.currentPosition in 30000..31000 }
        dialog.binding.playButton.performClick()
        assertFalse(media.isPlaying)
        // After pausing, the button shows the play drawable.
        assertEquals(R.drawable.ic_n_play_big, shadowOf((dialog.binding.playButton as ImageView).drawable).createdFromResId)
    }

    @Test
    fun anAudioThatFailsToLoadOffersPlayAndPlaysOnTheNextTap() {
        val url = "https://files.academy.example/notes/session.m4a"
        // Setting this URL as the data source throws, which makes the load fail.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), IOException("no network"))
        // A player used in a state it does not allow fails, as on a device
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
        open()
        row("voice note").at<RecyclerView>(R.id.rv_assets).getChildAt(0).performClick()
        idle()
        val dialog = chat().childFragmentManager.findFragmentByTag("audio") as AudioPlayerDialogFragment
        // After the failed load, the dialog shows the play icon.
        assertEquals(R.drawable.ic_n_play_big, shadowOf((dialog.binding.playButton as ImageView).drawable).createdFromResId)
        ShadowMediaPlayer.resetStaticState() // the network is back
        // After the reset, the URL is registered again with a valid duration, so the next tap can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60000, 0))
        dialog.binding.playButton.performClick()
        idle()
        val player = AudioPlayerDialogFragment::class.java.getDeclaredField("player").apply { isAccessible = true }
        assertTrue((player.get(dialog) as MediaPlayer).isPlaying)
    }
}
