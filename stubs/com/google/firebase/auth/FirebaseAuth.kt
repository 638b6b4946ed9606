// Stand-in for Firebase Authentication (a Google service, not reachable here). Users live on this device: the
// signed-in user is kept in the app's preferences like the real SDK keeps it, anonymous users get a random uid,
// Google users one derived from their account. ID tokens are JWT-shaped (unsigned) and name the user.
package com.google.firebase.auth

import android.content.Context
import android.net.Uri
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.provider.FirebaseInitProvider
import java.util.UUID
import org.json.JSONObject

class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val prefs get() = FirebaseInitProvider.appContext.getSharedPreferences("firebase_auth", Context.MODE_PRIVATE)
    private val listeners = mutableListOf<AuthStateListener>()

    val currentUser: FirebaseUser?
        get() = prefs.getString("user", null)?.let { FirebaseUser(JSONObject(it)) }

    /**
     * Each call makes a new uid and completes at once; the real SDK returns the anonymous user
     * already signed in, after a server call.
     */
    fun signInAnonymously(): Task<AuthResult> =
        signIn(JSONObject().put("user_id", UUID.randomUUID().toString().replace("-", "").take(28)).put("provider", "anonymous"))

    /** Signs in with a Google ID token (from the Identity stand-in): the token's claims name the account. */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val claims = runCatching { JSONObject(String(Base64.decode(credential.idToken.split(".")[1], Base64.URL_SAFE))) }.getOrNull()
        val email = claims?.optString("email").orEmpty()
        if (email.isEmpty()) return Tasks.forException(FirebaseAuthException("Invalid Google ID token"))
        return signIn(JSONObject().put("user_id", "g" + UUID.nameUUIDFromBytes(email.toByteArray()).toString().replace("-", "").take(27))
            .put("provider", "google.com").put("email", email).put("name", claims?.optString("name"))
            .put("picture", claims?.optString("picture")))
    }

    fun signOut() {
        prefs.edit().remove("user").apply()
        listeners.forEach { it.onAuthStateChanged(this) }
    }

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    private fun signIn(claims: JSONObject): Task<AuthResult> {
        prefs.edit().putString("user", claims.toString()).apply()
        listeners.forEach { it.onAuthStateChanged(this) }
        return Tasks.forResult(AuthResult())
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser internal constructor(private val claims: JSONObject) {
    val uid: String get() = claims.getString("user_id")
    val isAnonymous: Boolean get() = claims.getString("provider") == "anonymous"
    val displayName: String? get() = claims.optString("name").ifEmpty { null }
    val email: String? get() = claims.optString("email").ifEmpty { null }
    val photoUrl: Uri? get() = claims.optString("picture").ifEmpty { null }?.let(Uri::parse)

    /** A fresh ID token naming this user. */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        // forceRefresh is ignored and every call makes a new token; the real SDK reuses its cached
        // one.
        val payload = JSONObject(claims.toString()).put("iat", System.currentTimeMillis() / 1000)
        fun part(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        return Tasks.forResult(GetTokenResult(part("""{"alg":"none"}""") + "." + part(payload.toString()) + "."))
    }
}

class AuthResult internal constructor()

class GetTokenResult internal constructor(val token: String?)

open class AuthCredential internal constructor(val idToken: String)

class FirebaseAuthException(message: String) : Exception(message)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken.orEmpty())
}
