/*
 * Disconnect response with a status code and a Result message. Every property has a default, so it
 * can be built with no arguments: status 0 and an empty message.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResponseDisconnectServer(
    @Json(name = "result") var result: Result = Result(),
    @Json(name = "statusCode") var statusCode: Int = 0
) {
    @JsonClass(generateAdapter = true)
    data class Result(
        @Json(name = "message") var message: String = ""
    )
}
