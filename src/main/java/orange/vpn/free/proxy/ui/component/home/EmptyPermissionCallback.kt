/*
 * A permission callback that does nothing on grant; ShowSelectFragmentCoroutine passes it to
 * SelectServerFragment.
 */
package orange.vpn.free.proxy.ui.component.home

import dialogs.PermissionCallback

internal class EmptyPermissionCallback : PermissionCallback {
    override fun onPermissionGranted() {}
}
