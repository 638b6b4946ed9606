/*
 * Holds a ping interval and a RewardInventoryData, which Moshi reads from the JSON key
 * appProductData.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultPayment(
    @Json(name ="pingRequestIntervalTime")
    val pingRequestIntervalTime: Int,

    @Json(name = "appProductData")
    val rewardInventoryData: RewardInventoryData
)
