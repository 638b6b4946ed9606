package orange.vpn.free.proxy.data.dto.user

import jb.e_2
import jb.g_2

@g_2(generateAdapter = true)
data class RequestCreateUser(
    @e_2(name = "deviceDetails") val deviceDetails: DeviceDetails,
    @e_2(name = "fcmToken") val fcmToken: String,
)
