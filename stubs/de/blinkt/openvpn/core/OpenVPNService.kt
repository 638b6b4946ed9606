// Stand-in for ics-openvpn (de.blinkt.openvpn): what the app reads of the VPN service.
package de.blinkt.openvpn.core

object OpenVPNService {
    /** When the running tunnel connected (ms since the epoch), 0 while none is up. */
    @JvmStatic
    @Volatile
    var connectTime = 0L
        internal set
}
