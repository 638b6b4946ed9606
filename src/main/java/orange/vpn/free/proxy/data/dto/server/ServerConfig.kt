/*
 * Holds the list of free server strings read from the free_servers JSON key.
 */
package orange.vpn.free.proxy.data.dto.server

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.ArrayList

@JsonClass(generateAdapter = true)
data class ServerConfig(
    @Json(name = "free_servers")
    val freeServers: ArrayList<String>
)
