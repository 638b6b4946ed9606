/*
 * Describes the JSON body of a server list response: a status code plus a list of server entries,
 * each holding nested country, region and user-load objects. The Moshi annotations map every
 * property to its JSON key and mark each class for its own adapter.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResponseGetServers(
    @Json(name = "result") val result: List<Result>,
    @Json(name = "statusCode") val statusCode: Int
){
    @JsonClass(generateAdapter = true)
    data class Result(
        @Json(name = "country") val country: Country,
        @Json(name = "id") val id: String,
        @Json(name = "onlyForPremium") val onlyForPremium: Boolean,
        @Json(name = "region") val region: Region,
        @Json(name = "serverIp") val serverIp: String,
        @Json(name = "users") val users: Users,
        var ping: Int = 0,
        var isActive: Boolean = false
    )

    @JsonClass(generateAdapter = true)
    data class Country(
        @Json(name = "code") val code: String,
        @Json(name = "flag") val flag: String,
        @Json(name = "name") val name: String
    )

    @JsonClass(generateAdapter = true)
    data class Region(
        @Json(name = "code") val code: String,
        @Json(name = "lat") val lat: Double,
        @Json(name = "long") val long: Double,
        @Json(name = "name") val name: String
    )

    @JsonClass(generateAdapter = true)
    data class Users(
        @Json(name = "allowed") val allowed: Int,
        @Json(name = "percentUsed") val percentUsed: Double,
        @Json(name = "total") val total: Int
    )
}
