/*
 * Pairs a ping interval with a RewardInventoryData, each read from a JSON key with the same name
 * as its property.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultReward(
    @Json(name ="pingRequestIntervalTime")
    val pingRequestIntervalTime: Int,

    @Json(name = "rewardInventoryData")
    val rewardInventoryData: RewardInventoryData
)
