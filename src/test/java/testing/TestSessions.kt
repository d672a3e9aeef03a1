package testing

import network.HttpClient
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import util.SessionUtility

/** Sessions for the tests, made as the login screen makes them. */
object TestSessions {

    /** Logs in through the server stand-in (users/login) and stores the session the answer carries. */
    @JvmStatic
    fun logIn(email: String, password: String): SessionUtility {
        val body = JSONObject(HttpClient.post("users/login", mapOf("email" to email, "password" to password)).body)
        return SessionUtility.getInstance(RuntimeEnvironment.getApplication()).apply {
            saveLogin(body.getString("authToken"), body.getJSONObject("user"), body.getJSONObject("org"))
        }
    }
}
