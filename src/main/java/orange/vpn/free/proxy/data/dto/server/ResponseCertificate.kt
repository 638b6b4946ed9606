/*
 * Certificate response holding a status code and a Result with a Base64 certificate string, id,
 * protocol and ServerInfo. None of the fields has a default, so every one must be supplied.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import orange.vpn.free.proxy.data.dto.user.ServerInfo

@JsonClass(generateAdapter = true)
data class ResponseCertificate(
    @Json(name = "result") val result: Result,
    @Json(name = "statusCode") val statusCode: Int
) {
    @JsonClass(generateAdapter = true)
    data class Result(
        @Json(name = "certificateBase64") val certificateBase64: String,
        @Json(name = "id") val id: String,
        @Json(name = "protocol") val protocol: String,
        @Json(name = "serverInfo") val serverInfo: ServerInfo
    )
}
