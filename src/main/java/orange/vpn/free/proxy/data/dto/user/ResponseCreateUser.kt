/*
 * Models the JSON reply to a user-creation request: a status code plus a nested Result describing
 * the user, with counts, rating, subscription and usage. Each property maps to the JSON key of the
 * same name through Moshi.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResponseCreateUser(
    @Json(name = "result")
    val result: Result,
    @Json(name = "statusCode")
    val statusCode: Int
) {
    @JsonClass(generateAdapter = true)
    data class Result(
        @Json(name = "devicesCount")
        val devicesCount: Int,
        @Json(name = "email")
        val email: String? = "",
        @Json(name = "firebaseUID")
        val firebaseUID: String,
        @Json(name = "hasUserEverLoggedIn")
        val hasUserEverLoggedIn: Boolean,
        @Json(name = "name")
        val name: String? = "",
        @Json(name = "ongoingSessionsCount")
        val ongoingSessionsCount: Int,
        @Json(name = "picture")
        val picture: String? = "",
        @Json(name = "rating")
        val rating: Rating,
        @Json(name = "subscription")
        val subscription: Subscription,
        @Json(name = "usage")
        val usage: UserUsage,
        @Json(name = "userLoginMode")
        val userLoginMode: String
    )
}
