/*
 * Declares the two pick callbacks and a dialog listing the servers stored in AppPrefs. A tap on a
 * premium-only server by a non-premium user shows a toast and nothing else; any other tap saves
 * the server through the shared HomeViewModel, publishes its country name and flag to
 * SelectedServer and ServerSelectionState, then calls whichever callback newInstance wrapped.
 * SelectServerFragment is another name for the same class.
 */
package dialogs

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import orange.vpn.free.proxy.ui.component.home.HomeViewModel
import utils.AppPrefs
import utils.SelectedServer
import utils.ServerSelectionState

interface SelectServerListener {
    fun onSelect()
}

/** Told once a server is picked (the sheet's older callback). */
interface PermissionCallback {
    fun onPermissionGranted()
}

typealias SelectServerFragment = SelectServerSheet

/** Picks a server from the fetched list: its certificate is saved and home shows it. */
class SelectServerSheet : DialogFragment() {
    private val viewModel: HomeViewModel by activityViewModels()
    private var onPicked: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        val servers = AppPrefs.getServers().orEmpty()
        val builder = AlertDialog.Builder(requireContext()).setTitle("Select a server").setNegativeButton("Cancel", null)
        // With no stored servers the dialog shows only a message and Cancel.
        if (servers.isEmpty()) return builder.setMessage("No servers available yet").create()
        // Each line reads "country - region", with the ping added only when positive, e.g.
        // "Germany - Frankfurt (40 ms)".
        val names = servers.map { "${it.country.name} - ${it.region.name}" + if (it.ping > 0) " (${it.ping} ms)" else "" }
        // The tapped index maps back into the same list the names were built from.
        return builder.setItems(names.toTypedArray()) { _, which ->
            val server = servers[which]
            if (server.onlyForPremium && !AppPrefs.isPremium()) {
                Toast.makeText(requireContext(), "This server is for premium users", Toast.LENGTH_SHORT).show()
            } else {
                viewModel.saveServer(server)
                SelectedServer.instance().value = server.country.name
                ServerSelectionState.getServerName().value = server.country.name
                ServerSelectionState.getServerFlag().value = server.country.flag
                onPicked()
            }
        }.create()
    }

    companion object {
        fun newInstance(listener: SelectServerListener) = SelectServerSheet().apply { onPicked = listener::onSelect }

        fun newInstance(callback: PermissionCallback) = SelectServerSheet().apply { onPicked = callback::onPermissionGranted }
    }
}
