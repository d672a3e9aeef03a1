/*
 * Gives the signed-in user's id, or an empty string without one.
 */
package session

import util.SessionManager

object Session {
    fun currentUserId(): String = SessionManager.getCurrentUserId() ?: ""
}
