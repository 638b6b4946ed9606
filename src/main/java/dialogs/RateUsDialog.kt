/*
 * Lets the user pick one of the rating options from AppPrefs and submit it through the shared
 * HomeViewModel; Submit with nothing picked only shows a toast.
 */
package dialogs

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import orange.vpn.free.proxy.ui.component.home.HomeViewModel
import utils.AppPrefs

/** Rates the app from the drawer: the rating goes to the backend. */
class RateUsDialog : DialogFragment() {
    private val viewModel: HomeViewModel by activityViewModels()
    /**
     * -1 means nothing picked, which also leaves the list with no item checked at first.
     */
    private var choice = -1

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        val options = AppPrefs.getRatingOptions(requireContext()).map { it.title }.toTypedArray()
        return AlertDialog.Builder(requireContext())
            .setTitle("Rate Orange VPN")
            .setSingleChoiceItems(options, choice) { _, which -> choice = which }
            .setPositiveButton("Submit") { _, _ ->
                if (choice < 0) {
                    Toast.makeText(requireContext(), "Please select a rating", Toast.LENGTH_SHORT).show()
                } else {
                    // The picked index is zero-based, so the first option sends 1.0 and the third
                    // 3.0.
                    viewModel.updateUserRating(choice + 1.0)
                    // Marks the user as having rated, under the key exactly as written.
                    viewModel.sharedPref.edit { putBoolean(" has_user_rated", true) }
                    Toast.makeText(requireContext(), "Thank you for the rating", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", null)
            .create()
    }
}
