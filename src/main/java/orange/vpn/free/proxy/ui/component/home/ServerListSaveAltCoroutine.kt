/*
 * A suspending block that stores its constructor-supplied server list in Prefs through
 * saveServers, with nothing else done on invocation.
 */
package orange.vpn.free.proxy.ui.component.home

import utils.AppPrefs as Prefs

import kotlinx.coroutines.CoroutineScope

import orange.vpn.free.proxy.data.dto.server.ResponseGetServers

internal class ServerListSaveAltCoroutine(
    private val list: List<ResponseGetServers.Result>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Prefs.saveServers(list)
    }
}
