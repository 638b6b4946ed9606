// Stand-in for Google Identity Services' One Tap sign-in (play-services-auth, com.google.android.gms.auth.api.identity;
// Google's servers and the Play services UI are not reachable here). The device's Google accounts come from
// AccountManager; the One Tap UI is AccountChooserActivity, and the ID token it hands back is JWT-shaped and unsigned
// (header.payload. in base64url) with the account's "email" and "name", which the Firebase Auth stand-in reads.
package com.google.android.gms.auth.api.identity

import android.accounts.AccountManager
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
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

    /** Offers the device's Google accounts (only those that signed in to this app before, if the request says so). */
    fun beginSignIn(request: BeginSignInRequest): Task<BeginSignInResult> {
        val options = request.googleIdTokenRequestOptions
        val authorized = authorizedAccounts(activity)
        val accounts = AccountManager.get(activity).getAccountsByType(GOOGLE_ACCOUNT_TYPE)
            .filter { !options.filterByAuthorizedAccounts || it.name in authorized }
        if (!options.supported || accounts.isEmpty()) {
            return Tasks.forException(ApiException(Status(CommonStatusCodes.CANCELED, "Cannot find a matching credential.")))
        }
        val intent = Intent(activity, AccountChooserActivity::class.java)
            .putExtra(AccountChooserActivity.EXTRA_CLIENT_ID, options.serverClientId)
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

        /** Accounts that have signed in to this app through the chooser (kept in the app's preferences). */
        internal fun authorizedAccounts(context: Context): Set<String> =
            context.getSharedPreferences("gms_identity", Context.MODE_PRIVATE).getStringSet("authorized", null).orEmpty()
    }
}

class BeginSignInRequest private constructor(internal val googleIdTokenRequestOptions: GoogleIdTokenRequestOptions) {

    class Builder internal constructor() {
        private var options = GoogleIdTokenRequestOptions.builder().build()

        fun setGoogleIdTokenRequestOptions(options: GoogleIdTokenRequestOptions): Builder = apply { this.options = options }

        fun build(): BeginSignInRequest = BeginSignInRequest(options)
    }

    class GoogleIdTokenRequestOptions private constructor(
        internal val supported: Boolean,
        internal val serverClientId: String?,
        internal val filterByAuthorizedAccounts: Boolean,
    ) {
        class Builder internal constructor() {
            private var supported = false
            private var serverClientId: String? = null
            private var filterByAuthorizedAccounts = true

            fun setSupported(supported: Boolean): Builder = apply { this.supported = supported }

            fun setServerClientId(serverClientId: String): Builder = apply { this.serverClientId = serverClientId }

            fun setFilterByAuthorizedAccounts(filter: Boolean): Builder = apply { filterByAuthorizedAccounts = filter }

            fun build(): GoogleIdTokenRequestOptions = GoogleIdTokenRequestOptions(supported, serverClientId, filterByAuthorizedAccounts)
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
