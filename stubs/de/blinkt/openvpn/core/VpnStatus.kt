// Stand-in for ics-openvpn (de.blinkt.openvpn): the tunnel's state and byte counts, with their listeners.
package de.blinkt.openvpn.core

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Relays tunnel state and byte counts to listeners; a new byte-count listener gets nothing until
 * the next update, unlike ics-openvpn, which sends current counts at once.
 */
object VpnStatus {
    fun interface StateListener {
        fun updateState(state: String, message: String, level: ConnectionStatus)
    }

    fun interface ByteCountListener {
        fun updateByteCount(byteIn: Long, byteOut: Long)
    }

    private val stateListeners = CopyOnWriteArrayList<StateListener>()
    private val byteCountListeners = CopyOnWriteArrayList<ByteCountListener>()

    @Volatile
    private var lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED
    @Volatile
    private var lastState = "NOPROCESS"
    @Volatile
    private var lastMessage = ""

    @JvmStatic
    fun isVPNActive(): Boolean = lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED

    /** Adds a listener and tells it the current state at once. */
    @JvmStatic
    fun addStateListener(listener: StateListener) {
        stateListeners.add(listener)
        listener.updateState(lastState, lastMessage, lastLevel)
    }

    @JvmStatic
    fun removeStateListener(listener: StateListener) {
        stateListeners.remove(listener)
    }

    @JvmStatic
    fun addByteCountListener(listener: ByteCountListener) {
        byteCountListeners.add(listener)
    }

    @JvmStatic
    fun removeByteCountListener(listener: ByteCountListener) {
        byteCountListeners.remove(listener)
    }

    internal fun updateState(state: String, message: String, level: ConnectionStatus) {
        lastState = state
        lastMessage = message
        lastLevel = level
        stateListeners.forEach { it.updateState(state, message, level) }
    }

    internal fun updateByteCount(byteIn: Long, byteOut: Long) {
        byteCountListeners.forEach { it.updateByteCount(byteIn, byteOut) }
    }
}
