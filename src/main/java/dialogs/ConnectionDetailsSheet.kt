/*
 * Shows connection details in a plain dialog: status, server name and IP from CountryFlagInfo,
 * connected time from the shared HomeViewModel, and the last session's usage once getServerUsage
 * delivers it.
 */
package dialogs

import android.app.AlertDialog
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import orange.vpn.free.proxy.ui.component.home.HomeViewModel
import utils.CountryFlagInfo

/** The connected server and the session's time and traffic. */
class ConnectionDetailsSheet : DialogFragment() {
    private val viewModel: HomeViewModel by activityViewModels()
    private var state = Companion.ConnectionState.Connected

    interface Listener

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        val details = TextView(requireContext()).apply { setPadding(48, 24, 48, 0) }
        // Rebuilds all text on each call; usage items 0, 1 and 2 show as session, in and out with
        // a dash for null, the usage line is left out while usage is null, and the duration is
        // read only here, so it does not tick by itself.
        fun render(usage: List<String?>?) {
            details.text = "Status: $state\nServer: ${CountryFlagInfo.getCountryName().orEmpty()}\n" +
                "IP: ${CountryFlagInfo.getIp().orEmpty()}\nConnected for: ${viewModel.durationText.value ?: "00:00:00"}" +
                (usage?.let { "\nLast session: ${it[0] ?: "-"}, in ${it[1] ?: "-"}, out ${it[2] ?: "-"}" } ?: "")
        }
        render(null)
        viewModel.getServerUsage().observe(this) { render(it) }
        return AlertDialog.Builder(requireContext()).setTitle("Connection details").setView(details)
            .setPositiveButton("OK", null).create()
    }

    companion object {
        enum class ConnectionState { Connected }

        fun newInstance(state: ConnectionState, listener: Listener) = ConnectionDetailsSheet().apply { this.state = state }
    }
}
