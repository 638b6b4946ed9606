/*
 * Follows the same steps as ShowSelectFragmentAltCoroutine, but through isVisible: it saves the
 * list, shows serverLayout, hides loadingView (isVisible false means GONE) and opens
 * SelectServerFragment. The views must be touched on the main thread.
 */
package orange.vpn.free.proxy.ui.component.home

import androidx.core.view.isVisible

import utils.AppPrefs as Prefs

import orange.vpn.free.proxy.databinding.ServerSelectBinding

import dialogs.SelectServerFragment

import kotlinx.coroutines.CoroutineScope

import orange.vpn.free.proxy.data.dto.server.ResponseGetServers

internal class ShowSelectFragmentCoroutine(
    private val list: List<ResponseGetServers.Result>,
    private val binding: ServerSelectBinding,
    private val activity: HomeActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Prefs.saveServers(list)
        binding.serverLayout.isVisible = true
        binding.loadingView.isVisible = false
        SelectServerFragment.newInstance(EmptyPermissionCallback())
            .show(activity.supportFragmentManager, "select fragment")
    }
}
