package orange.vpn.free.proxy.data.dto.user

import jb.e_2
import jb.g_2

@g_2(generateAdapter = true)
data class Rating(
    @e_2(name = "hasRated") val hasRated: Boolean,
    @e_2(name = "ratedAppVersion") val ratedAppVersion: String? = "",
    @e_2(name = "rating") val rating: Double? = 0.0,
)
