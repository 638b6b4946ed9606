/*
 * A spinner dialog that reports every dismissal, by Close, back or a dismiss call, to its
 * DialogDismissListener.
 */
package dialogs

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment

/** Shown while the premium plans are fetched; closing it leaves the premium screen. */
class PlanLoadingDialog : DialogFragment() {
    private var listener: DialogDismissListener? = null

    /**
     * Close has no handler of its own; the dialog closes and onDismiss reports it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setTitle("Loading plans…")
        .setView(ProgressBar(requireContext()))
        .setNegativeButton("Close", null)
        .create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    companion object {
        fun newInstance(listener: DialogDismissListener) = PlanLoadingDialog().apply { this.listener = listener }
    }
}
