/*
 * Compound view that shows VPN progress as a switch, a status text and a loading indicator, and
 * receives updates as a VpnStateListener. onVpnStateChanged maps each incoming status and message
 * to a SwitchState, and assigning state redraws all three child views. connectedFlag records
 * whether a CONNECTED or OPENTUN reply has been seen since the last start or no-network event. The
 * first init block looks up the child views, and it must come before the second block, which sets
 * the initial START state.
 */
package orange.vpn.free.proxy.ui.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import de.blinkt.openvpn.core.ConnectionStatus
import callbacks.VpnStateListener
import orange.vpn.free.proxy.R

class CustomSwitch(
    ctx: Context,
    attrs: AttributeSet,
) : LinearLayout(ctx, attrs), VpnStateListener {
    private val vpnSwitch: SwitchCompat
    private val statusText: TextView
    private val loadingView: LinearLayout
    /**
     * Null until the first relevant event; true after CONNECTED or the OPENTUN reply; false after
     * LEVEL_START or LEVEL_NONETWORK.
     */
    private var connectedFlag: Boolean? = null

    /**
     * Kotlin runs init blocks in declaration order, so these lookups finish before the setter
     * below dereferences the views.
     */
    init {
        inflate(context, R.layout.custom_switch, this)
        vpnSwitch = findViewById(R.id.vpn_switch)
        statusText = findViewById(R.id.vpn_status)
        loadingView = findViewById(R.id.pb_loading)
    }

    /**
     * Always assigned during construction by the second init block, so reading state afterwards
     * cannot hit an uninitialized lateinit.
     */
    private lateinit var baseState: SwitchState

    var state: SwitchState
        get() = baseState
        set(state) {
            baseState = state
            when (state) {
                SwitchState.START -> {
                    vpnSwitch.isChecked = false
                    statusText.text = "TAP TO CONNECT"
                    statusText.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
                    loadingView.visibility = INVISIBLE
                    this.invalidate()
                }

                SwitchState.CONNECTED -> {
                    vpnSwitch.isChecked = true
                    statusText.text = "CONNECTION SECURED"
                    statusText.setTextColor(ContextCompat.getColor(context, R.color.selectedColor))
                    loadingView.visibility = INVISIBLE
                    // Every assignment of CONNECTED, repeats included, fires this view's click
                    // handling, so any click listener set on it runs again each time.
                    performClick()
                    this.invalidate()
                }

                SwitchState.CONNECTING -> {
                    vpnSwitch.isChecked = false
                    statusText.text = "CONNECTING VPN..."
                    statusText.setTextColor(Color.parseColor("#4393F7"))
                    loadingView.visibility = VISIBLE
                    this.invalidate()
                }

                SwitchState.ERROR -> {
                    vpnSwitch.isChecked = false
                    statusText.text = "ERROR CONNECTING"
                    statusText.setTextColor(ContextCompat.getColor(context, R.color.errorColor))
                    // Only ERROR uses GONE, which also frees the indicator's layout space; the
                    // other states keep that space with INVISIBLE.
                    loadingView.visibility = GONE
                    this.invalidate()
                }

                else -> {
                    vpnSwitch.isChecked = false
                    statusText.text = "TAP TO CONNECT"
                    statusText.setTextColor(ContextCompat.getColor(context, R.color.secondaryTextColor))
                    loadingView.visibility = INVISIBLE
                    this.invalidate()
                }
            }
        }

    init {
        state = SwitchState.START
    }

    /**
     * Exposes this view as the VpnStateListener to register with whatever reports VPN state.
     */
    val listener: VpnStateListener
        get() = this

    override fun onVpnStateChanged(
        status: ConnectionStatus?,
        message: String?,
    ) {
        // Messages are checked before status. For example, "CONNECTED" with connectedFlag null
        // fails this test, matches the next branch and sets the flag to true; later "CONNECTED"
        // messages then match here. An exact "MANAGEMENT" is case-sensitive, while the OPENTUN
        // reply below is matched ignoring case.
        if ((connectedFlag == true && message == "CONNECTED") || message == "MANAGEMENT") {
            state = SwitchState.CONNECTED
        } else if (message == "CONNECTED" ||
            message.equals("MANAGEMENT: CMD 'needok 'OPENTUN' ok'", true)
        ) {
            // A CONNECTED message or the OPENTUN management reply marks the tunnel as up
            connectedFlag = true
            state = SwitchState.CONNECTED
        } else {
            // Status decides only when no message matched; for example, LEVEL_START with any other
            // message clears the flag and shows CONNECTING. A null or unlisted status also shows
            // CONNECTING.
            when (status) {
                ConnectionStatus.LEVEL_NOTCONNECTED -> state = SwitchState.START

                ConnectionStatus.LEVEL_START -> {
                    connectedFlag = false
                    state = SwitchState.CONNECTING
                }

                ConnectionStatus.LEVEL_NONETWORK -> {
                    connectedFlag = false
                    state = SwitchState.ERROR
                }

                else -> state = SwitchState.CONNECTING
            }
        }
    }

    /**
     * UNKNOWN is never assigned by onVpnStateChanged and falls to the setter's else branch.
     */
    enum class SwitchState {
        START,
        CONNECTING,
        CONNECTED,
        ERROR,
        UNKNOWN,
    }
}
