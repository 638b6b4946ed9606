/*
 * Holds the JSON reply to a payment request, a ResultPayment plus a status code, mapped through
 * Moshi.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ResponsePayment(
    @Json(name = "result")
    val result: ResultPayment,
    @Json(name = "statusCode")
    val statusCode: Int
)
