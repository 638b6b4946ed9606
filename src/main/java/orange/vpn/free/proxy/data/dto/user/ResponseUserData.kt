/*
 * Wraps a Result payload and an integer status code, mapped from JSON "result" and "statusCode".
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResponseUserData(
    @Json(name = "result")
    val result: Result,
    @Json(name = "statusCode")
    val statusCode: Int
)
