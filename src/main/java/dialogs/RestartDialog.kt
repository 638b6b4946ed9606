/*
 * A one-button alert whose OK press hands control back to the caller through the listener given to
 * newInstance.
 */
package dialogs

import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** Shown after premium is bought: the app restarts into premium. */
class RestartDialog : DialogFragment() {
    /**
     * Set only by newInstance and not kept in arguments, so a dialog the fragment manager
     * recreates has none, and OK then only closes it.
     */
    private var listener: DialogDismissListener? = null

    /**
     * The positive button calls the listener before the AlertDialog closes itself, as positive
     * buttons do by default.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setTitle("Premium activated")
        .setMessage("Restart Orange VPN to enjoy premium without ads and limits.")
        .setPositiveButton("OK") { _, _ -> listener?.onDismiss() }
        .create()

    companion object {
        // Use this rather than the constructor, or the OK press reaches no listener.
        fun newInstance(listener: DialogDismissListener) = RestartDialog().apply { this.listener = listener }
    }
}
