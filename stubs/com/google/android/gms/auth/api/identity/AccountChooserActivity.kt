// Stand-in for the One Tap account chooser of Google Play services (com.google.android.gms.auth.api.identity's UI):
// lists the Google accounts it is given and returns the chosen one's ID token (JWT-shaped, unsigned: "email",
// "name" = the address's local part). Leaving it returns status CANCELED, as One Tap does.
package com.google.android.gms.auth.api.identity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.android.gms.common.api.CommonStatusCodes
import org.json.JSONObject

class AccountChooserActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("Choose an account")
        setResult(RESULT_CANCELED, Intent().putExtra(EXTRA_STATUS, CommonStatusCodes.CANCELED))
        val accounts = intent.getStringArrayExtra(EXTRA_ACCOUNTS).orEmpty()
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(this@AccountChooserActivity, android.R.layout.simple_list_item_1, accounts)
            setOnItemClickListener { _, _, position, _ -> choose(accounts[position]) }
        })
    }

    private fun choose(email: String) {
        val claims = JSONObject().put("email", email).put("name", email.substringBefore("@"))
        fun part(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        val token = part("""{"alg":"none","typ":"JWT"}""") + "." + part(claims.toString()) + "."
        setResult(RESULT_OK, Intent().putExtra(EXTRA_STATUS, CommonStatusCodes.SUCCESS).putExtra(EXTRA_ID_TOKEN, token))
        finish()
    }

    internal companion object {
        const val EXTRA_ACCOUNTS = "accounts"
        const val EXTRA_STATUS = "status"
        const val EXTRA_ID_TOKEN = "google_id_token"
    }
}
