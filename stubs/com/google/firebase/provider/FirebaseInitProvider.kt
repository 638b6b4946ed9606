// Stand-in for Firebase's start-up provider (Firebase is a Google service, not reachable here): it hands the
// application context to the Firebase stand-ins when the app starts, as the real one does.
package com.google.firebase.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.net.Uri

class FirebaseInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // Firebase's own provider calls FirebaseApp.initializeApp here; this one only keeps the
        // context.
        startedContext = context!!.applicationContext
        return false
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        private var startedContext: Context? = null

        /** Set when the host starts this provider; a host that starts no providers (Robolectric) gives the running application. */
        val appContext: Context
            get() = startedContext ?: Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
    }
}
