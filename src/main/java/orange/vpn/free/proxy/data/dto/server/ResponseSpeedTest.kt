/*
 * Holds a speed-test reply: a nested message and a status code. Each one falls back to an empty
 * message or zero when absent from the JSON.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResponseSpeedTest(
        @Json(name = "result")
        val result: Result = Result(),
        @Json(name = "statusCode")
        val statusCode: Int = 0
) {
    @JsonClass(generateAdapter = true)
    data class Result(
            @Json(name = "message")
            val message: String = ""
    )
}
