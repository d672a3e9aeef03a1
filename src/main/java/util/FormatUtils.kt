/*
 * Turns server values into display text (UTC timestamps into dates and times, member names, reply
 * counts, durations, reaction groups) and wraps small Android actions such as toasts, the
 * app-settings screen and link intents. Each function works alone and none keeps state.
 */
package util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import model.Member
import model.MessageItem
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Text, time and small view helpers of the community screens. */
object FormatUtils {
    /**
     * The ParsePosition overload returns null instead of throwing when the text does not match,
     * and it ignores anything after the seconds, so a trailing fraction or zone suffix still
     * parses.
     */
    private fun parse(createdAt: String) =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .parse(createdAt, ParsePosition(0))

    /**
     * The output format sets no zone, so the UTC instant is shown in the device's default time
     * zone; unparseable input gives null.
     */
    fun formatDate(createdAt: String): String? = parse(createdAt)?.let { SimpleDateFormat("MMM d, yyyy", Locale.US).format(it) }

    fun formatTime(createdAt: String): String? = parse(createdAt)?.let { SimpleDateFormat("h:mm a", Locale.US).format(it) }

    /**
     * An empty display name counts as missing and falls back to the username; a null member gives
     * null.
     */
    fun displayName(member: Member?): String? = member?.displayName?.takeIf { it.isNotEmpty() } ?: member?.username

    fun getMemberName(member: Member): String = displayName(member) ?: ""

    /**
     * Only exactly 1 is singular, so 0 gives "0 replies".
     */
    fun formatCount(count: Int): String = if (count == 1) "1 reply" else "$count replies"

    /**
     * Example: 125 seconds gives 125 / 60 = 2 and 125 % 60 = 5, so "2:05".
     */
    fun formatDuration(seconds: Int): CharSequence = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)

    /** The length of an audio file or URL, in seconds (0 when it cannot be read). */
    fun getMediaDuration(context: Context, url: String?): Long = try {
        val retriever = MediaMetadataRetriever()
        // URLs starting with "http" are read over the network with no extra headers; anything else
        // is parsed as a content or file Uri.
        if (url?.startsWith("http") == true) retriever.setDataSource(url, HashMap()) else retriever.setDataSource(context, Uri.parse(url))
        // A missing or non-numeric duration reads as 0.
        val ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0
        retriever.release()
        // Integer division truncates: 2999 ms gives 2 seconds.
        ms / 1000
    } catch (e: Exception) {
        0
    }

    fun formatContent(content: String?): String? = content?.trim()

    fun formatText(text: String): CharSequence = text.trim()

    fun formatTitle(title: String?): CharSequence = title ?: ""

    /** "thumbs_up" -> "Thumbs up": an emoji's label, when its code does not make a single emoji. */
    fun formatLabel(label: String): CharSequence = label.replace('_', ' ').replaceFirstChar { it.uppercase() }

    /** Reactions grouped by "label^^^hex code", in the order they first appear. */
    fun groupReactions(reactions: List<MessageItem>?): Map<String, ArrayList<MessageItem>> {
        // LinkedHashMap keeps groups in the order their key first appears in the list.
        val groups = LinkedHashMap<String, ArrayList<MessageItem>>()
        // Two reactions share a group only when both emoji and type match; a null list gives an
        // empty map.
        reactions?.forEach { groups.getOrPut("${it.emoji}^^^${it.type}") { ArrayList() }.add(it) }
        return groups
    }

    fun showToast(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

    /**
     * Opens the system details screen for this app's own package.
     */
    fun openAppSettings(activity: Activity) = activity.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))

    fun openUrl(activity: Activity, url: String) = try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(if (url.contains("://")) url else "https://$url")))
    } catch (e: Exception) {
        // Reached when no installed app handles the view intent.
        showToast(activity, "No app can open this link")
    }

    fun tintCompoundDrawables(view: TextView, colorRes: Int) =
        TextViewCompat.setCompoundDrawableTintList(view, ColorStateList.valueOf(ContextCompat.getColor(view.context, colorRes)))

    fun setTextColorRes(view: TextView, colorRes: Int) = view.setTextColor(ContextCompat.getColor(view.context, colorRes))

    /**
     * Uses the system display density, not an activity's: at density 2.0, 16 dp gives 32 px.
     */
    @JvmStatic
    fun convertDpToPixel(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
