/*
 * Invites a guest to sign in: Sign in starts OneTapLoginActivity, marked with
 * "isFromHomeActivity", through a launcher the caller owns, so the caller registers it and
 * receives the result. Any dismissal, including the one after Sign in, runs the onDismissed
 * lambda.
 */
package dialogs

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.DialogFragment
import orange.vpn.free.proxy.ui.component.splash.OneTapLoginActivity
import utils.LoginReward

/** Invites a guest to sign in: opens sign-in through the caller's launcher, whose result (isLoggedIn,
 *  giveLogInReward) goes back to the caller. */
class SignInBottomSheet : DialogFragment() {
    /**
     * Null until newInstance sets it; Sign in then launches nothing.
     */
    private var launcher: ActivityResultLauncher<Intent>? = null
    private var onDismissed: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setTitle("Sign in")
        .setMessage(LoginReward.message ?: "Sign in with Google to use this and keep your rewards.")
        .setPositiveButton("Sign in") { _, _ ->
            launcher?.launch(Intent(requireContext(), OneTapLoginActivity::class.java).putExtra("isFromHomeActivity", true))
        }
        .setNegativeButton("Not now", null)
        .create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissed()
    }

    companion object {
        /**
         * The launcher must be registered by the caller beforehand, since the sheet only calls
         * launch on it.
         */
        fun newInstance(launcher: ActivityResultLauncher<Intent>, onDismissed: () -> Unit = {}) =
            SignInBottomSheet().apply {
                this.launcher = launcher
                this.onDismissed = onDismissed
            }
    }
}
