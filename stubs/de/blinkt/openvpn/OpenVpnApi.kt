// Stand-in for ics-openvpn's OpenVpnApi (de.blinkt.openvpn): starts a tunnel from an OpenVPN config text.
package de.blinkt.openvpn

import android.content.Context
import de.blinkt.openvpn.core.OpenVPNThread

object OpenVpnApi {
    /** Starts the tunnel to the config's first "remote host [port]" line; a config without one is refused. */
    @JvmStatic
    fun startVpn(context: Context, config: String, country: String?, userName: String?, password: String?) {
        val remote = config.lines().map { it.trim().split(Regex("\\s+")) }.firstOrNull { it[0] == "remote" && it.size > 1 }
            ?: throw IllegalArgumentException("No remote in the VPN configuration")
        OpenVPNThread.start(remote[1], remote.getOrNull(2)?.toIntOrNull() ?: 1194)
    }
}
