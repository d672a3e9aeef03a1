/*
 * Wraps the community endpoints as blocking calls on HttpClient. Each call sends its request,
 * passes the response through check, and then has Gson build the requested type from the body or
 * from one named field of it. check turns any status of 400 or more into an IOException that
 * carries the body's error string, or else the status. async runs a call on a shared cached thread
 * pool and posts its Result to the main looper, so the calls can be used from the main thread.
 */
package app.channel

import android.os.Handler
import android.os.Looper
import app.models.ChannelModel
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import model.AssetModel
import model.MarkUnread
import model.Member
import model.MessageItem
import model.MessageModel
import model.MessagePage
import network.HttpClient
import network.HttpResponse
import java.io.File
import java.io.IOException
import java.net.URLConnection
import java.util.concurrent.Executors

/** The community's server paths (blocking calls; a refusal comes back as an IOException with the server's message). */
object ChannelApi {
    /**
     * Sent as limit on messages, mentions and search.
     */
    const val PAGE_SIZE = 15
    private val gson = Gson()
    private val background = Executors.newCachedThreadPool()
    private val main = Handler(Looper.getMainLooper())

    /**
     * The list sits under the reply's channels field.
     */
    fun channels(): ArrayList<ChannelModel> =
        parse(HttpClient.get("community/channels", null), "channels", object : TypeToken<ArrayList<ChannelModel>>() {})

    fun messages(channelId: String?, parentId: String?, skip: Int): MessagePage {
        // skip is an offset counted in messages; it is not a page number.
        val params = mutableMapOf("limit" to "$PAGE_SIZE", "skip" to "$skip")
        if (parentId != null) params["parentId"] = parentId
        return parse(HttpClient.get("community/channels/$channelId/messages", params), null, object : TypeToken<MessagePage>() {})
    }

    fun send(channelId: String?, content: String, parentId: String?, assets: List<AssetModel>): MessageModel {
        // The assets are sent as one JSON string field.
        val params = mutableMapOf("content" to content, "assets" to gson.toJson(assets))
        if (parentId != null) params["parentId"] = parentId
        return parse(HttpClient.post("community/channels/$channelId/messages", params), null, object : TypeToken<MessageModel>() {})
    }

    /**
     * The whole file is read into memory. The MIME type is guessed from the name's extension, with
     * octet-stream when that fails.
     */
    fun upload(path: String): AssetModel {
        val file = File(path)
        val mime = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        return parse(HttpClient.uploadFile("community/uploads", null, file.readBytes(), file.name, mime), null,
            object : TypeToken<AssetModel>() {})
    }

    /** Adds the user's reaction, or removes it (the server refuses to remove one the user did not add). */
    fun react(messageId: String?, emoji: String?, type: String?, add: Boolean): MessageItem {
        // Adding posts to reactions and removing posts to reactions/remove, with the same fields.
        val path = "community/messages/$messageId/reactions" + if (add) "" else "/remove"
        val item = parse(HttpClient.post(path, mapOf("emoji" to (emoji ?: ""), "type" to (type ?: ""))), null,
            object : TypeToken<MessageItem>() {})
        // The parsed item is stamped with the direction and message id that were asked for,
        // replacing whatever the body held for them.
        return item.apply { isAdd = add; this.messageId = messageId }
    }

    fun members(channelId: String?): ArrayList<Member> =
        parse(HttpClient.get("community/channels/$channelId/members", null), "members", object : TypeToken<ArrayList<Member>>() {})

    /** Messages that mention the user, newest first, older than the cursor (a createdAt; else from the newest). */
    fun mentions(cursor: String?): MessagePage =
        parse(HttpClient.get("community/mentions", mapOf("before" to (cursor ?: ""), "limit" to "$PAGE_SIZE")), null,
            object : TypeToken<MessagePage>() {})

    /** Messages of a community's channel holding the text, paged as mentions are. */
    fun search(cursor: String?, text: String, entityId: String?, channelId: String?): MessagePage =
        parse(HttpClient.get("community/search", mapOf("before" to (cursor ?: ""), "text" to text,
            "entityId" to (entityId ?: ""), "channelId" to (channelId ?: ""), "limit" to "$PAGE_SIZE")), null,
            object : TypeToken<MessagePage>() {})

    /** The files shared in a channel, newest first. */
    fun recentFiles(channelId: String?): ArrayList<AssetModel> =
        parse(HttpClient.get("community/channels/$channelId/files", null), "files", object : TypeToken<ArrayList<AssetModel>>() {})

    /**
     * The unread flag is sent as the text true or false.
     */
    fun markUnread(entityId: String, channelId: String, messageId: String, markUnread: MarkUnread): MarkUnread =
        parse(HttpClient.post("community/messages/$messageId/unread",
            mapOf("entityId" to entityId, "channelId" to channelId, "unread" to "${markUnread.unread}")), null,
            object : TypeToken<MarkUnread>() {})

    /**
     * Returns the raw body, or throws through check when the status is 400 or more.
     */
    fun post(path: String, params: Map<String, String>) = check(HttpClient.post(path, params))

    /** Runs the call off the main thread and hands its result to the main thread. */
    fun <T> async(call: () -> T, done: (Result<T>) -> Unit) {
        background.execute {
            // runCatching captures any exception from the call, including check's IOException, so
            // done is always called with a Result.
            val result = runCatching(call)
            main.post { done(result) }
        }
    }

    private fun check(response: HttpResponse): String {
        if (response.statusCode >= 400) {
            // A body that isn't JSON or has no error string falls back to HTTP and the status, for
            // example HTTP 403.
            val message = runCatching { JsonParser.parseString(response.body).asJsonObject.get("error").asString }
            throw IOException(message.getOrNull() ?: "HTTP ${response.statusCode}")
        }
        return response.body
    }

    private fun <T> parse(response: HttpResponse, field: String?, type: TypeToken<T>): T {
        val json = JsonParser.parseString(check(response))
        // With no field name the whole body is converted.
        return gson.fromJson(if (field != null) json.asJsonObject.get(field) else json, type.type)
    }
}
