package callbacks

import de.blinkt.openvpn.core.ConnectionStatus

/** Told each state of the VPN tunnel (its level and the engine's message). */
interface VpnStateListener {
    fun onVpnStateChanged(status: ConnectionStatus?, message: String?)
}
