/*
 * Holds user account fields that arrive in the "result" object of ResponseUserData. With a Moshi
 * generated adapter, Kotlin defaults fill in any absent key. Strings then become empty and flags
 * false. Both duration fields become 1800, and both data fields become 1,000,000,000.0. The JSON
 * key "isUserEverLoggedIn" fills the property hasUserEverLoggedIn.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Result(
    @Json(name = "uid")
    val uid: String = "",
    @Json(name = "email")
    val email: String = "",
    @Json(name = "appVersion")
    val appVersion: String = "",
    @Json(name = "userName")
    val userName: String = "",
    @Json(name = "packageId")
    val packageId: String = "",
    @Json(name = "isPremium")
    val isPremium: Boolean = false,
    @Json(name = "sessionId")
    val sessionId: String = "",
    @Json(name = "durationToBeConsumed")
    val durationToBeConsumed: Int = 30 * 60,
    @Json(name = "dataToBeConsumed")
    val dataToBeConsumed: Double = 1_000_000_000.0,
    @Json(name = "totalDurationToBeConsumed")
    val totalDurationToBeConsumed: Int = 30 * 60,
    @Json(name = "totalDataToBeConsumed")
    val totalDataToBeConsumed: Double = 1_000_000_000.0,
    @Json(name = "isUserEverLoggedIn")
    val hasUserEverLoggedIn: Boolean = false,
    @Json(name = "hasRated")
    val hasRated: Boolean = false
)
