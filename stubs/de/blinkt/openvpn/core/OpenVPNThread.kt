// Stand-in for ics-openvpn (de.blinkt.openvpn): the tunnel's worker. It does not open a device; it sends
// OpenVPN-style keepalive datagrams to the configured remote and counts them, and reports its states.
package de.blinkt.openvpn.core

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

object OpenVPNThread {
    private var worker: Thread? = null

    @Synchronized
    internal fun start(host: String, port: Int) {
        stop()
        worker = Thread {
            try {
                VpnStatus.updateState("CONNECTING", "", ConnectionStatus.LEVEL_START)
                DatagramSocket().use { socket ->
                    val remote = InetAddress.getByName(host)
                    val ping = ByteArray(16)
                    var byteOut = 0L
                    Thread.sleep(300)
                    OpenVPNService.connectTime = System.currentTimeMillis()
                    VpnStatus.updateState("CONNECTED", "CONNECTED", ConnectionStatus.LEVEL_CONNECTED)
                    while (true) {
                        socket.send(DatagramPacket(ping, ping.size, remote, port))
                        byteOut += ping.size
                        VpnStatus.updateByteCount(0, byteOut)
                        Thread.sleep(1000)
                    }
                }
            } catch (e: InterruptedException) {
                // stopped
            } catch (e: java.io.IOException) {
                VpnStatus.updateState("NONETWORK", e.toString(), ConnectionStatus.LEVEL_NONETWORK)
            }
        }.apply { isDaemon = true; start() }
    }

    /** Stops the running tunnel, if any. */
    @JvmStatic
    @Synchronized
    fun stop() {
        worker?.let {
            it.interrupt()
            it.join()
        }
        worker = null
        OpenVPNService.connectTime = 0L
        VpnStatus.updateState("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED)
    }
}
