/*
 * A sign-up prompt whose accept button opens the one-tap login screen and whose decline button
 * only closes it.
 */
package dialogs

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import orange.vpn.free.proxy.ui.component.splash.OneTapLoginActivity

/** Invites a user without an account to sign up: opens sign-in. */
class SignUpBottomSheet : DialogFragment() {

    /**
     * The negative button has no listener, so "Not now" just dismisses; "Sign up" starts the login
     * activity from the dialog's context.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setTitle("Sign up")
        .setMessage("Create a free account to use premium servers.")
        .setPositiveButton("Sign up") { _, _ -> startActivity(Intent(requireContext(), OneTapLoginActivity::class.java)) }
        .setNegativeButton("Not now", null)
        .create()

    companion object {
        // Takes no arguments, so nothing needs restoring when the system recreates it.
        fun instance() = SignUpBottomSheet()
    }
}
