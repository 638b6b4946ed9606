/*
 * Declares the exit listener and a confirm dialog that calls it only when Exit is pressed; Cancel
 * just closes.
 */
package dialogs

import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

interface ExitListener {
    fun onExit()
}

/** Asks before leaving the app. */
class ExitDialog : DialogFragment() {
    /**
     * Null until newInstance sets it; Exit then does nothing.
     */
    private var listener: ExitListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setTitle("Exit")
        .setMessage("Do you want to exit Orange VPN?")
        .setPositiveButton("Exit") { _, _ -> listener?.onExit() }
        .setNegativeButton("Cancel", null)
        .create()

    companion object {
        fun newInstance(listener: ExitListener) = ExitDialog().apply { this.listener = listener }
    }
}
