/*
 * Decodes the base64 certificate from a certificate response and saves it, with the session id and
 * server country, in the view model's data store. It copies country, IP and flag into
 * CountryFlagInfo, then writes the stored auth token and the session id to shared preferences. The
 * class is itself a suspending function of a CoroutineScope, so an instance can serve as a
 * coroutine block.
 */
package orange.vpn.free.proxy.ui.component.home.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import orange.vpn.free.proxy.data.dto.server.ResponseCertificate
import utils.CountryFlagInfo
import android.util.Base64

class SaveCertificateCoroutine(
    private val result: ResponseCertificate.Result,
    private val model: VpnViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        println("SAVE SERVER CALLED")
        result.certificateBase64.let { base64 ->
            val decodeBytes = Base64.decode(base64, Base64.DEFAULT)
            val decodedCert = decodeBytes.toString(charset = Charsets.UTF_8)

            model.dataStore.putString("server_certificate", decodedCert)
            model.dataStore.putString("current_session_id", result.id)
            model.dataStore.putString("server_country", result.serverInfo.country.name)
            CountryFlagInfo.setCountryName(result.serverInfo.country.name)
            CountryFlagInfo.setServerIp(result.serverInfo.ip)
            CountryFlagInfo.setFlagCode(result.serverInfo.country.flag)
            // first() suspends until the flow emits, so preferences are written only after the
            // stored token is read.
            val auth = model.dataStore.getFlow("auth_token").first()
            model.sharedPreferences
                .edit()
                .putString("auth_token", auth)
                .putString("current_session_id", result.id)
                .apply()
        }
    }
}
