/*
 * A no-op permission callback that ShowSelectFragmentAltCoroutine hands to
 * SelectServerFragment.newInstance.
 */
package orange.vpn.free.proxy.ui.component.home

import dialogs.PermissionCallback

internal class EmptyPermissionCallbackAlt : PermissionCallback {
    override fun onPermissionGranted() { /* no-op */ }
}
