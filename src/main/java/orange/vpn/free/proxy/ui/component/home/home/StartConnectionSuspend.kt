package orange.vpn.free.proxy.ui.component.home.home

import kotlinx.coroutines.flow.f
import uf.u_2
import uf.v_2
import we.c
import we.i0_2
import we.w0_2
import yf.DataStore

// Runs once a reward is selected: loads the stored user id, hands the selection to the fragment,
// then continues on the main dispatcher.
internal class StartConnectionSuspend(
    private val fragment: VpnFragment,
    private val botType: v_2,
    private val usageType: u_2
) : suspend (i0_2) -> Unit {
    override suspend fun invoke(scope: i0_2) {
        val userId = DataStore.e(
            VpnFragment.getViewModel(fragment).h(),
            "user_id"
        ).f()
        VpnFragment.setUserId(fragment, userId)
        VpnFragment.setRewardType(fragment, botType)
        VpnFragment.setUsageType(fragment, usageType)
        val context = w0_2.c()
        c(context) {
            VpnFragment.startRewardAd(fragment)
        }
    }
}
