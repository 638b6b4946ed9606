/*
 * A suspending block that saves the captured server list to Prefs, replaces the loading view with
 * the server layout, then opens SelectServerFragment with a no-op permission callback. Because it
 * changes views, the scope running it must be on the main thread.
 */
package orange.vpn.free.proxy.ui.component.home

import android.view.View

import utils.AppPrefs as Prefs

import orange.vpn.free.proxy.databinding.ServerSelectBinding

import dialogs.SelectServerFragment

import kotlinx.coroutines.CoroutineScope

import orange.vpn.free.proxy.data.dto.server.ResponseGetServers

internal class ShowSelectFragmentAltCoroutine(
    private val list: List<ResponseGetServers.Result>,
    private val binding: ServerSelectBinding,
    private val activity: HomeActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Prefs.saveServers(list)
        binding.serverLayout.visibility = View.VISIBLE
        binding.loadingView.visibility = View.GONE
        // The tag "select fragment" lets the activity's fragment manager look this dialog up
        // later.
        SelectServerFragment.newInstance(EmptyPermissionCallbackAlt())
            .show(activity.supportFragmentManager, "select fragment")
    }
}
