package app.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.mathongo.courses.R
import network.HttpClient
import org.json.JSONObject
import util.SessionUtility

/** Fetches path (with params) from the server off the main thread and hands the JSON body to show while the view lives. */
private fun Fragment.load(path: String, params: Map<String, String> = HashMap(), show: (JSONObject) -> Unit) {
    Thread {
        val body = HttpClient.getJson(path, params)
        activity?.runOnUiThread { if (body != null && view != null) show(body) }
    }.start()
}

/**
 * The discussion tab of a video item in the player: what members wrote about it (ITEM_ID). Without
 * an item it is a page of the public forum: the organisation's feed of FEED_TYPE (All, Mine or Trending).
 */
class CourseDiscussionFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_course_discussion, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val itemId = requireArguments().getString("ITEM_ID")
        val path = if (itemId != null) "items/$itemId/discussion" else "organizations/${SessionUtility.getInstance(requireContext()).orgId}/forum"
        load(path, mapOf("feed" to requireArguments().getString("FEED_TYPE").orEmpty())) { body ->
            val list = view.findViewById<LinearLayout>(R.id.discussion_list)
            val posts = body.getJSONArray("data")
            for (i in 0 until posts.length()) {
                val post = posts.getJSONObject(i)
                list.addView(TextView(requireContext()).apply {
                    text = "${post.getString("author")}: ${post.getString("text")}"
                    setPadding(0, 8, 0, 8)
                })
            }
            if (posts.length() == 0) list.addView(TextView(requireContext()).apply { setText(R.string.watching_no_discussion) })
        }
    }
}

/** The description tab of a video item in the player (ITEM_ID), as the server's HTML. */
class CourseDescriptionFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_course_description, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        load("items/${requireArguments().getString("ITEM_ID")}/description") { body ->
            view.findViewById<TextView>(R.id.description_text).text =
                HtmlCompat.fromHtml(body.optString("description"), HtmlCompat.FROM_HTML_MODE_COMPACT).trim()
        }
    }
}
