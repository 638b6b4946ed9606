/*
 * Notified when a dialog closes; PlanLoadingDialog calls it from onDismiss.
 */
package dialogs

interface DialogDismissListener {
    fun onDismiss()
}
