/*
 * On a permission grant, this asks HomeActivity for notification permission, but only on API 33
 * (TIRAMISU) and newer; on older versions the grant leads to nothing further.
 */
package orange.vpn.free.proxy.ui.component.home

import android.os.Build

import dialogs.PermissionCallback

internal class PermissionGrantedCallback(
    private val activity: HomeActivity
) : PermissionCallback {

    override fun onPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.requestNotificationPermission()
        }
    }
}
