package session

import util.SessionManager

object Session {
    fun currentUserId(): Any = SessionManager.getCurrentUserId() ?: ""
}
