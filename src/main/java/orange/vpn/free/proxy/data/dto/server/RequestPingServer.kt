/*
 * Ping request body; frontendLogs and hasReconnected may be null, while the other four fields are
 * always required.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RequestPingServer(
	@Json(name = "frontendLogs")
	var frontendLogs: List<String>?,
	@Json(name = "hasReconnected")
	var hasReconnected: Boolean?,
	@Json(name = "sessionId")
	var sessionId: String,
	@Json(name = "dataConsumed")
	var dataConsumed: Long,
	@Json(name = "packageId")
	var packageId: String,
	@Json(name = "appVersion")
	var appVersion: String
)
