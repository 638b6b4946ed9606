/*
 * Describes the JSON body of a ping-server response: a statusCode plus a Result holding a
 * ChangeServer, an id, a requestDisconnect flag and the shared ServerInfo, Usage and UserUsage
 * types. JsonClass makes Moshi use the dedicated adapters. newCertificateBase64 is the only
 * nullable field, so every other key must be present and non-null.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import orange.vpn.free.proxy.data.dto.user.ServerInfo
import orange.vpn.free.proxy.data.dto.user.Usage
import orange.vpn.free.proxy.data.dto.user.UserUsage

@JsonClass(generateAdapter = true)
data class ResponsePingServer(
    @Json(name = "result") val result: Result,
    @Json(name = "statusCode") val statusCode: Int
) {
    @JsonClass(generateAdapter = true)
    data class Result(
        @Json(name = "changeServer") val changeServer: ChangeServer,
        @Json(name = "id") val id: String,
        @Json(name = "requestDisconnect") val requestDisconnect: Boolean,
        @Json(name = "serverInfo") val serverInfo: ServerInfo,
        @Json(name = "usage") val usage: Usage,
        @Json(name = "userUsage") val userUsage: UserUsage
    )

    /**
     * Only isFastServerAvailable is required here, and the certificate may be null or absent.
     */
    @JsonClass(generateAdapter = true)
    data class ChangeServer(
        @Json(name = "isFastServerAvailable") val isFastServerAvailable: Boolean,
        @Json(name = "newCertificateBase64") val newCertificateBase64: String?
    )
}
