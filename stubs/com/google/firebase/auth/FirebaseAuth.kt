// Stands in for Firebase Auth (Google's sign-in service, not served here): only custom-token sign-in.
// It succeeds for a token that createCustomToken issued (the platform's server stand-in mints them for
// its signed-in users, as a real server does with its Firebase key) and fails for any other.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** A sign-in's result (nothing of it is read). */
class AuthResult internal constructor()

class FirebaseAuth private constructor() {

    fun signInWithCustomToken(token: String): Task<AuthResult> =
        if (issued.containsKey(token)) Tasks.forResult(AuthResult())
        else Tasks.forException(IllegalArgumentException("The custom token was not issued by this app's server"))

    companion object {
        private val instance = FirebaseAuth()
        private val issued = ConcurrentHashMap<String, String>()

        @JvmStatic
        fun getInstance() = instance

        /** The server's side: a new custom token for the user uid. */
        @JvmStatic
        fun createCustomToken(uid: String): String = UUID.randomUUID().toString().also { issued[it] = uid }
    }
}
