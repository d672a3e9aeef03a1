/*
 * Binds each live session to a card with its title, start date and time, price, cover and
 * registered chip. Constructor flags decide whether the recording and register buttons appear. The
 * adapter works on the caller's own ArrayList: updateSessions refills it in place. A successful
 * registration sets the session's flag directly before everything is redrawn.
 */
package app.livesessions

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.coursepage.LiveSessionItemBinding
import app.dialogs.WebinarRegistrationDialog
import com.bumptech.glide.Glide
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.LiveSessionModel
import com.mathongo.courses.R
import navigation.LoginSource
import utils.AnyFeedRepository
import utils.LoginGate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Webinar and live-session cards. With [showRegister], a session the user has not registered for
 * offers Register, which asks for confirmation (WebinarRegistrationDialog) and then registers.
 */
class LiveSessionsAdapter(
    private val activity: BaseActivity,
    private val sessions: ArrayList<LiveSessionModel>,
    private val showRegister: Boolean,
    private val showRecording: Boolean,
    private val horizontal: Boolean
) : RecyclerView.Adapter<LiveSessionsAdapter.Holder>() {

    /**
     * Keeps the card's binding so onBindViewHolder can set views without looking them up.
     */
    class Holder(val binding: LiveSessionItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Returns the backing list itself, so changes made through it reach the screen only after a
     * notify call.
     */
    fun getSessions(): MutableList<LiveSessionModel>? = sessions

    fun updateSessions(list: List<LiveSessionModel>) {
        // Contents are replaced in place and every row redraws. The list passed in must not be the
        // backing list, because clear would empty it first.
        sessions.clear()
        sessions.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = sessions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = LiveSessionItemBinding.inflate(LayoutInflater.from(activity), parent, false)
        // Horizontal cards get a fixed width of 260 dp, converted to pixels: at density 2.0 that
        // is 520 px.
        if (horizontal) binding.root.layoutParams.width = (260 * activity.resources.displayMetrics.density).toInt()
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val s = sessions[position]
        val b = holder.binding
        b.heading.text = s.title
        // startTime is read as epoch milliseconds. The date and time are formatted in the device's
        // locale and time zone, as day, short month and four-digit year, then 12-hour time with AM
        // or PM.
        b.txtDate.text = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(s.startTime))
        b.txtTime.text = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date(s.startTime))
        // A missing price shows as an empty text.
        b.price.text = s.price ?: ""
        s.cover?.let { Glide.with(b.cover).load(it).into(b.cover) }
        b.registeredChip.visibility = if (s.isRegistered) View.VISIBLE else View.GONE
        b.registeredChip.text = activity.getString(R.string.store_registered)
        b.viewRecordingButton.visibility = if (showRecording) View.VISIBLE else View.GONE
        // Register shows only when the adapter allows registering and the user has not registered
        // yet.
        b.joinDiscussion.visibility = if (showRegister && !s.isRegistered) View.VISIBLE else View.GONE
        b.joinDiscussion.text = activity.getString(R.string.store_register)
        // The click captures this row's session object, so a later registration updates that
        // object directly.
        b.joinDiscussion.setOnClickListener { askToRegister(s) }
    }

    private fun askToRegister(session: LiveSessionModel) {
        // A missing id is passed as an empty string, both here and in the registration call.
        val dialog = WebinarRegistrationDialog.newInstance(session.id ?: "", false)
        dialog.setListener(object : WebinarRegistrationDialog.WebinarActionListener {
            override fun onLaterClicked() {}
            override fun onRegisterClicked() {
                // On success the session is marked registered and the whole list redraws, hiding
                // Register and showing the chip. Otherwise the login prompt may appear with a
                // webinar message.
                AnyFeedRepository.registerLiveSession(session.id ?: "") { ok ->
                    if (ok) { session.isRegistered = true; notifyDataSetChanged() }
                    else LoginGate.showLoginIfNeeded(activity, LoginSource.STORE.name, activity.getString(R.string.login_webinar_alert))
                }
            }
            // Links from the dialog open in whatever app handles ACTION_VIEW; the key is not used.
            override fun onOpenLink(link: String, key: String) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            }
        })
        dialog.show(activity.supportFragmentManager, "WebinarRegistrationDialog")
    }
}
