/*
 * Finds the audio player's duration text, play button and seek bar once, through
 * PlainDataBinding's find, when the binding is built.
 */
package app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import app.community.databinding.PlainDataBinding
import com.mathongo.courses.R

/** dialog_play_audio: the audio attachment player. */
class AudioPlayerBinding(root: View) : PlainDataBinding(root) {
    /**
     * Takes a binding component and ignores it, so callers written for generated bindings still
     * work.
     */
    constructor(component: DataBindingComponent?, root: View) : this(root)

    @JvmField val durationText: TextView = find(R.id.duration_text)
    @JvmField val playButton: ImageView = find(R.id.play_button)
    @JvmField val seekBar: SeekBar = find(R.id.seek_bar)
}
