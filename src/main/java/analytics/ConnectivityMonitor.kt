package analytics

import socket.SocketManager

/** Tells a screen whether the community's live connection is up, now and on each change. */
object ConnectivityMonitor {
    fun observe(listener: SocketManager.ConnectionListener) = SocketManager.addListener(listener)
}
