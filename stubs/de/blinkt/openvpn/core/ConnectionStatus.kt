// Stand-in for ics-openvpn (de.blinkt.openvpn), which has no Maven artefact: the tunnel's connection levels.
package de.blinkt.openvpn.core

enum class ConnectionStatus {
    LEVEL_START,
    LEVEL_CONNECTED,
    LEVEL_NONETWORK,
    LEVEL_NOTCONNECTED,
}
