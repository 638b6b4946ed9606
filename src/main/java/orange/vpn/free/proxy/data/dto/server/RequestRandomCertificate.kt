/*
 * Plain data holder; without @JsonClass no generated adapter is requested.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.Json

data class RequestRandomCertificate(
	@Json(name = "packageId")
	var packageId: String,
	@Json(name = "appVersion")
	val appVersion: String
)
