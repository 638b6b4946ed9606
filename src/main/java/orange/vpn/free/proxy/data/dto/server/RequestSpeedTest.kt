/*
 * Speed test result body: download and upload as strings, an error flag, session id and app
 * version.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestSpeedTest(
	@Json(name = "download")
	val download: String,
	@Json(name = "errorStatus")
	val errorStatus: Boolean,
	@Json(name = "sessionId")
	val sessionId: String,
	@Json(name = "upload")
	val upload: String,
	@Json(name = "appVersion")
	var appVersion: String)
