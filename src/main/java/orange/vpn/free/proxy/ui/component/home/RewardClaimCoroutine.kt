/*
 * Applies a push reward when the suspend block runs. It reads the user id, shows a confirmation
 * toast, then branches on PushReward.rewardType. The data, duration and combined branches add the
 * reward to the totals in Prefs, mirror those totals into the view model's dataStore, refresh the
 * duration countdown, set isConnected and report the grant through addReward. The premium branch
 * only sets the premium flag and reports an expiry. All state is shared through Prefs, the
 * PushReward object and the activity's viewModel.
 */
package orange.vpn.free.proxy.ui.component.home

import android.widget.Toast

import utils.AppPrefs as Prefs
import utils.PushReward
import utils.RewardSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

import orange.vpn.free.proxy.data.dto.user.RequestReward

import utils.BatteryUtils

internal class RewardClaimCoroutine(
    private val activity: HomeActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the first value emitted under "user_id" is taken; a null becomes the empty string
        // sent in every RequestReward below.
        val userId = activity.viewModel.dataStore.getFlow("user_id").first() ?: ""
        // The toast is shown before rewardType is checked, so it also appears for a type that
        // matches no branch, in which case nothing else changes.
        Toast.makeText(
            activity,
            "Congratulations. Reward Added!",
            Toast.LENGTH_SHORT
        ).show()

        val reward = PushReward
        when (reward.rewardType) {
            "dataAndDuration" -> {
                // Prefs is updated first and then read back, so the countdown and the stored
                // values get the new total: a stored 300 plus a reward of 60 writes 360 to both
                // Prefs and "duration_to_be_consumed".
                Prefs.setDuration(Prefs.getDuration() + reward.duration.toInt())
                activity.viewModel.updateDurationCountDown(Prefs.getDuration())
                activity.viewModel.dataStore.putLong("duration_to_be_consumed", Prefs.getDuration().toLong())
                Prefs.setDataLimit(Prefs.getDataLimit() + reward.dataLimit.toInt())
                activity.viewModel.dataStore.putLong("data_limit", Prefs.getDataLimit().toLong())
                // Each non-premium branch sets isConnected to true only after the new amounts are
                // stored.
                activity.viewModel.isConnected.value = true
                activity.viewModel.addReward(
                    RequestReward(
                        userId,
                        RewardSource.PUSH.name,
                        false,
                        reward.dataLimit.toInt(),
                        reward.duration.toInt(),
                        "",
                        "orange.vpn.free.proxy",
                        "1.0.63"
                    )
                )
            }

            "data" -> {
                Prefs.setDataLimit(Prefs.getDataLimit() + reward.dataLimit.toInt())
                activity.viewModel.dataStore.putLong("data_limit", Prefs.getDataLimit().toLong())
                // Only the data limit changes in this branch; the countdown is refreshed with the
                // unchanged duration.
                activity.viewModel.updateDurationCountDown(Prefs.getDuration())
                activity.viewModel.isConnected.value = true
                activity.viewModel.addReward(
                    RequestReward(
                        userId,
                        RewardSource.PUSH.name,
                        false,
                        reward.dataLimit.toInt(),
                        0,
                        "",
                        "orange.vpn.free.proxy",
                        "1.0.63"
                    )
                )
            }

            "duration" -> {
                Prefs.setDuration(Prefs.getDuration() + reward.duration.toInt())
                activity.viewModel.updateDurationCountDown(Prefs.getDuration())
                activity.viewModel.dataStore.putLong("duration_to_be_consumed", Prefs.getDuration().toLong())
                activity.viewModel.isConnected.value = true
                activity.viewModel.addReward(
                    RequestReward(
                        userId,
                        RewardSource.PUSH.name,
                        false,
                        0,
                        reward.duration.toInt(),
                        "",
                        "orange.vpn.free.proxy",
                        "1.0.63"
                    )
                )
            }

            "premium" -> {
                // Premium grants neither data nor time and leaves isConnected untouched; the
                // expiry is parsed by BatteryUtils.parseDate and sent as the string of its time
                // value.
                Prefs.setPremium(true)
                activity.viewModel.addReward(
                    RequestReward(
                        userId,
                        RewardSource.PUSH.name,
                        false,
                        0,
                        0,
                        BatteryUtils.parseDate(reward.premiumExpiry).time.toString(),
                        "orange.vpn.free.proxy",
                        "1.0.63"
                    )
                )
            }
        }
    }
}
