package orange.vpn.free.proxy.ui.component.home

import adcallbacks.AdCallback

internal class AdClosedListener : AdCallback() {
    override fun onAdClosed() {
        super.onAdClosed()
    }
}
