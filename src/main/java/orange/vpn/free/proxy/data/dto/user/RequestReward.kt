/*
 * Holds a reward request whose JSON key is set per constructor parameter, with data_balance and
 * time_balance for the balances; isActive, both balances and validity have constructor defaults.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.Json

data class RequestReward(
    @param:Json(name = "userId")
    val userId: String,
    @param:Json(name = "type")
    val type: String,
    @param:Json(name = "isActive")
    val isActive: Boolean = true,
    @param:Json(name = "data_balance")
    val dataBalance: Int = 0,
    @param:Json(name = "time_balance")
    val timeBalance: Int = 0,
    @param:Json(name = "validity")
    val validity: String = "",
    @param:Json(name = "packageId")
    val packageId: String,
    @param:Json(name = "appVersion")
    val appVersion: String,
)
