/*
 * A full-screen notice for lost connectivity with Retry and Exit buttons, hidden until a check
 * fails. setup wires a check that runs on every resume of the given lifecycle and on Retry: when
 * connected it hides the notice and calls onConnected, otherwise it shows the notice; Exit calls
 * onDisconnected.
 */
package orange.vpn.free.proxy.ui.custom

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import orange.vpn.free.proxy.R
import utils.NetworkConnectivity

/** The splash screen's connectivity gate: with no network it covers the screen, offering Retry and Exit. */
class NoInternetView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val retry = Button(context).apply { text = "Retry" }
    private val exit = Button(context).apply { text = "Exit" }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(TextView(context).apply { setText(R.string.no_internet) })
        addView(retry)
        addView(exit)
        // Starts hidden; only a failed check shows it.
        visibility = GONE
    }

    /** Checks the network whenever [lifecycleOwner] resumes and on Retry; Exit gives up. */
    fun setup(
        activity: Activity,
        lifecycleOwner: LifecycleOwner,
        homeActivityClass: Class<*>,
        onConnected: () -> Unit,
        onDisconnected: () -> Unit,
    ) {
        val network = NetworkConnectivity(activity)
        // A passing check calls onConnected again on each later resume, so that callback can run
        // many times.
        val check = {
            if (network.isConnected()) {
                showMainScreen()
                onConnected()
            } else {
                visibility = VISIBLE
            }
        }
        retry.setOnClickListener { check() }
        exit.setOnClickListener { onDisconnected() }
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) check()
        })
    }

    /**
     * Hides the notice without checking the network or calling onConnected.
     */
    fun showMainScreen() {
        visibility = GONE
    }
}
