/*
 * A Country plus three strings, ip, region and serverName, all required and read from keys of the
 * same names.
 */
package orange.vpn.free.proxy.data.dto.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerInfo(
    @Json(name = "country")
    val country: Country,
    @Json(name = "ip")
    val ip: String,
    @Json(name = "region")
    val region: String,
    @Json(name = "serverName")
    val serverName: String
)
