/*
 * Request body carrying region, package id and app version, with a Moshi-generated adapter
 * requested.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestGetCertificate(
	@Json(name = "region")
	var region: String,
	@Json(name = "packageId")
	var packageId: String,
	@Json(name = "appVersion")
	var appVersion: String
)
