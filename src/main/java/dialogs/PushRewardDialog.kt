/*
 * Offers a reward carried by a push message, titled with the push's title and body or default
 * texts when they are missing. Claim copies the reward fields from the extras into PushReward,
 * runs RewardClaimCoroutine for the hosting HomeActivity on the main thread, then calls the
 * callback.
 */
package dialogs

import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import callbacks.PushRewardCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import orange.vpn.free.proxy.ui.component.home.HomeActivity
import orange.vpn.free.proxy.ui.component.home.RewardClaimCoroutine
import utils.PushReward

/** Offers the reward a push message carried (its data is in [extras]); claiming adds it. */
class PushRewardDialog : DialogFragment() {
    private var callback: PushRewardCallback? = null
    private var extras = Bundle()

    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setTitle(extras.getString("title") ?: "You got a reward")
        .setMessage(extras.getString("body") ?: "Claim your free VPN reward.")
        .setPositiveButton("Claim") { _, _ ->
            PushReward.rewardType = extras.getString("rewardType").orEmpty()
            // Numeric fields are parsed as Long, so a missing or non-numeric value such as "5GB"
            // becomes 0.
            PushReward.dataLimit = extras.getString("dataLimit")?.toLongOrNull() ?: 0L
            PushReward.duration = extras.getString("duration")?.toLongOrNull() ?: 0L
            PushReward.premiumExpiry = extras.getString("premiumExpiry").orEmpty()
            // The host must be HomeActivity; any other activity makes this cast throw.
            val activity = requireActivity() as HomeActivity
            CoroutineScope(Dispatchers.Main).launch {
                // The callback waits for invoke to return, so it fires only after the claim has
                // run.
                RewardClaimCoroutine(activity).invoke(this)
                callback?.onPushRewardComplete()
            }
        }
        .setNegativeButton("Later", null)
        .create()

    companion object {
        fun newInstance(callback: PushRewardCallback, extras: Bundle) = PushRewardDialog().apply {
            this.callback = callback
            this.extras = extras
        }
    }
}
