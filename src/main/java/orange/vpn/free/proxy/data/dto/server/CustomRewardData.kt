/*
 * Server JSON model for a reward, with a Moshi-generated adapter. Only type has a default value,
 * so only type may be absent from the JSON.
 */
package orange.vpn.free.proxy.data.dto.server

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class CustomRewardData(
    @Json(name = "data_balance") val data_balance : Long,
    @Json(name = "packageId") val packageId : String,
    @Json(name = "time_balance") val time_balance : Long,
    @Json(name = "type") val type : String = ""
)
