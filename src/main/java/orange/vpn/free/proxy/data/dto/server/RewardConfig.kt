/*
 * Carries a reward's settings as read from JSON; only `data` and `duration` are non-nullable.
 */
package orange.vpn.free.proxy.data.dto.server

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class RewardConfig(
        @Json(name = "type") val type: String?,
        @Json(name = "data") val data: Long,
        @Json(name = "duration") val duration: Long,
        @Json(name = "message") val message: String?,
        @Json(name = "showReward") val showReward: Boolean?,
        @Json(name = "validity") val validity: Int?,
        @Json(name = "isPremium") val isPremium: Boolean?,
        @Json(name = "rewardNormalLogIn") val rewardNormalLogIn: Boolean?,
)
