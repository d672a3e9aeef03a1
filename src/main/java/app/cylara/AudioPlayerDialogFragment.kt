/*
 * Plays one audio asset, passed as an argument together with a message, in a centred dialog with a
 * play/pause button, a seek bar and a time label. When the view opens, the length is read in the
 * background and a click on the button is fired, so playback starts at once. togglePlayback builds
 * and asynchronously prepares a MediaPlayer when there is none, and otherwise pauses or resumes
 * the same player. A CountDownTimer ticking once a second copies the player position into the seek
 * bar and label, while dragging the seek bar seeks the player. Completion, failure and destroy all
 * release the player and null it, so the next tap builds a fresh one.
 */
package app.cylara

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.channel.ChannelApi
import app.databinding.AudioPlayerBinding
import utils.CommunityTracker
import util.FormatUtils
import model.AssetModel
import model.MessageModel
import com.mathongo.courses.R

class AudioPlayerDialogFragment : DialogFragment() {
    private val TAG = "PlayAudioDialogFragment"
    lateinit var binding: AudioPlayerBinding
    private var message: MessageModel? = null
    private var asset: AssetModel? = null

    /**
     * Null before the first play and after any release; togglePlayback treats null as "build and
     * prepare a new player".
     */
    private var player: MediaPlayer? = null
    /**
     * The running progress ticker; startTimer cancels the previous one first, so at most one timer
     * writes to the views.
     */
    private var timer: CountDownTimer? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature has to be requested before the dialog's content is set, so it is done
        // here, before the dialog is returned.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.window?.attributes?.gravity = Gravity.CENTER
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_play_audio, container, false)
        return binding.root
    }

    /**
     * Releases the native player when the dialog goes away and clears the "audio" entry in
     * CommunityTracker.
     */
    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
        CommunityTracker.clear("audio")
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            // Full width, content height and a transparent background are applied again each time
            // the dialog starts.
            it.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These keys match the ones newInstance writes.
        message = arguments?.getParcelable("MESSAGE")
        asset = arguments?.getParcelable("ASSETS")
        if (asset == null || message == null)
            dismiss()

        val context = requireActivity() as AppCompatActivity
        // Reading the length loads the source, so it is read off the main thread
        ChannelApi.async({ FormatUtils.getMediaDuration(context, asset!!.url) }) { length ->
            length.onSuccess { binding.durationText.text = FormatUtils.formatDuration(it.toInt()) }
        }

        binding.playButton.setOnClickListener(this::onPlayClicked)
        // The synthetic click runs togglePlayback with a null player, so loading starts as soon as
        // the dialog opens.
        binding.playButton.performClick()

        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                // Timer updates set progress with fromUser false, so only drags reach the player;
                // progress is in milliseconds, which is the unit seekTo takes.
                if (fromUser)
                    player?.seekTo(binding.seekBar.progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
    }

    private fun onPlayClicked(view: View) {
        togglePlayback()
    }

    fun togglePlayback() {
        try {
            // A missing or paused player leads to starting playback; a player that is playing
            // leads to pausing.
            if (player == null || player?.isPlaying != true) {
                if (player == null) {
                    releasePlayer()
                    player = MediaPlayer()
                    player!!.setDataSource(asset?.url)
                    // The button shows pause as soon as loading begins, before the source is
                    // actually playing.
                    binding.playButton.setImageResource(R.drawable.ic_n_pause_big)
                    // The source loads off the main thread; playback and the timer start once it
                    // is ready. The seek bar max is the duration in milliseconds, so its progress
                    // uses the same units as currentPosition and seekTo.
                    player!!.setOnPreparedListener {
                        it.isLooping = false
                        binding.seekBar.max = it.duration
                        it.start()
                        it.setOnCompletionListener(this::onPlaybackCompleted)
                        startTimer()
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // a completion listener.
                    player!!.setOnErrorListener { _, _, _ -> onPlaybackFailed(); true }
                    // prepareAsync returns at once; errors thrown synchronously, such as from
                    // setDataSource, reach the catch below.
                    player!!.prepareAsync()
                } else {
                    binding.playButton.setImageResource(R.drawable.ic_n_pause_big)
                    player?.start()
                    startTimer()
                }
            } else {

                binding.playButton.setImageResource(R.drawable.ic_n_play_big)
                player?.pause()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Synchronous failures reset the player and button the same way as an asynchronous
            // error does.
            onPlaybackFailed()
        }
    }

    /**
     * A source that cannot be loaded or played: its player is dropped and the button offers play
     * again, so the next tap starts afresh.
     */
    private fun onPlaybackFailed() {
        cancelTimer()
        player?.release()
        player = null
        binding.playButton.setImageResource(R.drawable.ic_n_play_big)
    }

    fun releasePlayer() {
        // Does nothing when there is no player.
        player?.stop()
        player?.release()
        player = null
    }

    private fun onPlaybackCompleted(mediaPlayer: MediaPlayer) {
        Log.d(TAG, "completed: ")
        releasePlayer()

        // The seek bar returns to the start and the label shows the full length, e.g. a max of
        // 185000 ms is passed as 185 seconds.
        binding.seekBar.progress = 0
        // The seek bar's max is the length in milliseconds, read when the source was loaded
        binding.durationText.text = FormatUtils.formatDuration(binding.seekBar.max / 1000).toString()
        binding.playButton.setImageResource(R.drawable.ic_n_play_big)
    }

    private fun startTimer() {
        cancelTimer()
        Log.d(TAG, "Countdown timer started: ")
        // The countdown spans the whole duration in one-second ticks, e.g. 185000 ms gives about
        // 185 ticks, and it restarts on every start or resume.
        timer = object : CountDownTimer(player!!.duration.toLong(), 1000) {
            override fun onFinish() {
                cancelTimer()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Completion and destroy null the player without cancelling the timer, so the
                // ticker stops itself here.
                if (player == null) {
                    cancelTimer()
                    return
                }
                val elapsed = player!!.currentPosition
                // Milliseconds are cut to whole seconds, e.g. 65400 ms becomes 65.
                binding.durationText.text = FormatUtils.formatDuration(elapsed / 1000).toString()
                binding.seekBar.progress = elapsed
            }
        }.start()
    }

    private fun cancelTimer() {
        Log.d(TAG, "Countdown timer stopped: ")
        timer?.cancel()
        timer = null
    }

    companion object {
        fun newInstance(message: MessageModel?, asset: AssetModel): AudioPlayerDialogFragment {
            val fragment = AudioPlayerDialogFragment()
            val args = Bundle()
            args.putParcelable("MESSAGE", message)
            args.putParcelable("ASSETS", asset)
            fragment.arguments = args
            return fragment
        }

    }
}
