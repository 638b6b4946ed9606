// Stand-in for Google Identity Services' One Tap sign-in (play-services-auth, com.google.android.gms.auth.api.identity;
// Google's servers and the Play services UI are not reachable here). The device's Google accounts come from
// AccountManager; the One Tap UI is AccountChooserActivity, and the ID token it hands back is JWT-shaped and unsigned
// (header.payload. in base64url) with the account's "email" and "name", which the Firebase Auth stand-in reads.
package com.google.android.gms.auth.api.identity

import android.accounts.AccountManager
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Identity {
    @JvmStatic
    fun getSignInClient(activity: Activity): SignInClient = SignInClient(activity)
}

class SignInClient internal constructor(private val activity: Activity) {

    /** Offers the device's Google accounts. */
    fun beginSignIn(request: BeginSignInRequest): Task<BeginSignInResult> {
        val accounts = AccountManager.get(activity).getAccountsByType(GOOGLE_ACCOUNT_TYPE)
        if (!request.googleIdTokenRequestOptions.supported || accounts.isEmpty()) {
            return Tasks.forException(ApiException(Status(CommonStatusCodes.CANCELED, "Cannot find a matching credential.")))
        }
        val intent = Intent(activity, AccountChooserActivity::class.java)
            .putExtra(AccountChooserActivity.EXTRA_ACCOUNTS, accounts.map { it.name }.toTypedArray())
        val pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        return Tasks.forResult(BeginSignInResult(pendingIntent))
    }

    /** The credential in the chooser's result; ApiException with the chooser's status when there is none. */
    @Throws(ApiException::class)
    fun getSignInCredentialFromIntent(data: Intent?): SignInCredential {
        val token = data?.getStringExtra(AccountChooserActivity.EXTRA_ID_TOKEN)
        if (token != null) return SignInCredential(token)
        val status = data?.getIntExtra(AccountChooserActivity.EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR) ?: CommonStatusCodes.INTERNAL_ERROR
        throw ApiException(Status(status))
    }

    companion object {
        internal const val GOOGLE_ACCOUNT_TYPE = "com.google"
    }
}

class BeginSignInRequest private constructor(internal val googleIdTokenRequestOptions: GoogleIdTokenRequestOptions) {

    class Builder internal constructor() {
        private var options = GoogleIdTokenRequestOptions.builder().build()

        fun setGoogleIdTokenRequestOptions(options: GoogleIdTokenRequestOptions): Builder = apply { this.options = options }

        fun build(): BeginSignInRequest = BeginSignInRequest(options)
    }

    class GoogleIdTokenRequestOptions private constructor(internal val supported: Boolean) {
        /** The unsigned token names no audience, and every device account is offered (the app never filters). */
        class Builder internal constructor() {
            private var supported = false

            fun setSupported(supported: Boolean): Builder = apply { this.supported = supported }

            fun setServerClientId(serverClientId: String): Builder = this

            fun setFilterByAuthorizedAccounts(filter: Boolean): Builder = this

            fun build(): GoogleIdTokenRequestOptions = GoogleIdTokenRequestOptions(supported)
        }

        companion object {
            @JvmStatic
            fun builder(): Builder = Builder()
        }
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}

class BeginSignInResult internal constructor(val pendingIntent: PendingIntent)

class SignInCredential internal constructor(val googleIdToken: String?)
