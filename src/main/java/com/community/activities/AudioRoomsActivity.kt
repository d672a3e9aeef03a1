/*
 * Builds an audio-room screen entirely in code: a title, then a line naming the member and the
 * channel when a member was passed, and a Leave button that finishes the activity.
 */
package com.community.activities

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.models.ChannelModel
import com.mathongo.courses.R
import model.Member
import util.FormatUtils

/** An audio room, in its plainest form: who it is with, in which channel, and a way to leave. */
class AudioRoomsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.audio_room)
        // Both extras may be missing. A missing user drops the line naming the member; a missing
        // channel leaves an empty channel name in that line.
        val channel = intent.getParcelableExtra<ChannelModel>("CHANNEL")
        val user = intent.getParcelableExtra<Member>("USER")
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // These paddings are raw pixels, not dp, so the margin looks different at each screen
            // density.
            setPadding(48, 48, 48, 48)
            addView(TextView(context).apply { setText(R.string.audio_room); textSize = 22f })
            if (user != null) addView(TextView(context).apply {
                id = R.id.audio_room_with
                text = getString(R.string.audio_room_with, FormatUtils.displayName(user), channel?.name ?: "")
            })
            addView(Button(context).apply {
                setText(R.string.leave)
                setOnClickListener { finish() }
            })
        })
    }
}
