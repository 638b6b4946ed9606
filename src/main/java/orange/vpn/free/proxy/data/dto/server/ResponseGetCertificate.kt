/*
 * Holds the certificate response: a status code plus a nested result carrying a certificate string
 * and a session id, mapped from JSON keys of the same names.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResponseGetCertificate(
    @Json(name = "result")
    val result: Result,
    @Json(name = "statusCode")
    val statusCode: Int
) {
    @JsonClass(generateAdapter = true)
    data class Result(
        @Json(name = "certificate")
        val certificate: String,
        @Json(name = "sessionId")
        val sessionId: String
    )
}
