package orange.vpn.free.proxy.ui.component.home.home

import kotlinx.coroutines.flow.first
import utils.UsageType
import utils.RewardType
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

// Runs once a reward is selected: loads the stored user id, hands the selection to the fragment,
// then continues on the main dispatcher.
internal class ConnectVpnSuspend(
    private val fragment: VpnFragment,
    private val rewardType: RewardType,
    private val usageType: UsageType
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Takes only the first value the stored flow emits and stops collecting; this suspends
        // until a value arrives.
        val userId = fragment.viewModel.dataStore.getFlow(
            "user_id"
        ).first()
        // All three fields are assigned before startRewardAd runs, so they already hold this
        // selection by then.
        fragment.userId = userId
        fragment.rewardType = rewardType
        fragment.usageType = usageType
        // startRewardAd is always called on the main dispatcher, whatever dispatcher this
        // coroutine started on.
        withContext(Dispatchers.Main) {
            fragment.startRewardAd()
        }
    }
}
