/*
 * An ad callback subclass whose onAdClosed only defers to the base AdCallback behavior.
 */
package orange.vpn.free.proxy.ui.component.home

import o2.e_2 as AdCallback

internal class AdClosedListener : AdCallback() {
    override fun onAdClosed() {
        super.onAdClosed()
    }
}
