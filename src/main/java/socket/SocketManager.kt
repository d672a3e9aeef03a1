package socket

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import ei.AppConstants
import io.socket.client.IO
import io.socket.client.Socket
import model.MessageItem
import model.MessageModel
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The community's live connection to the server (socket.io): new messages and reactions arrive as
 * "message" and "reaction" events and are posted on the EventBus as MessageModel and MessageItem.
 */
object SocketManager {
    interface ConnectionListener {
        fun onConnectionChanged(connected: Boolean)
    }

    private val gson = Gson()
    private val main = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<ConnectionListener>()
    private var socket: Socket? = null
    private var users = 0

    var isConnected = false
        private set

    fun addListener(listener: ConnectionListener) {
        listeners.add(listener)
        listener.onConnectionChanged(isConnected)
    }

    fun removeListener(listener: ConnectionListener) = listeners.remove(listener)

    /** Connects, once for all the screens that ask; each asks disconnect() when done. */
    fun connect() {
        users++
        if (socket != null) return
        socket = IO.socket(AppConstants.BASE_URL, IO.Options().apply { reconnectionDelay = 5000 }).apply {
            on(Socket.EVENT_CONNECT) { changed(true) }
            on(Socket.EVENT_DISCONNECT) { changed(false) }
            on("message") { post(it, MessageModel::class.java) }
            on("reaction") { post(it, MessageItem::class.java) }
            connect()
        }
    }

    fun disconnect() {
        if (users > 0) users--
        if (users > 0) return
        socket?.off()
        socket?.disconnect()
        socket = null
        changed(false)
    }

    private fun post(args: Array<Any?>, type: Class<*>) {
        args.firstOrNull()?.let { EventBus.getDefault().post(gson.fromJson(it.toString(), type)) }
    }

    private fun changed(connected: Boolean) {
        if (isConnected == connected) return
        isConnected = connected
        main.post { listeners.forEach { it.onConnectionChanged(connected) } }
    }
}
