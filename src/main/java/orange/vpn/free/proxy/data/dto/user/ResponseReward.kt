/*
 * Holds a ResultReward payload and an integer status code, read from the "result" and "statusCode"
 * keys.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResponseReward(
    @Json(name = "result")
    val result: ResultReward,
    @Json(name = "statusCode")
    val statusCode: Int
)
