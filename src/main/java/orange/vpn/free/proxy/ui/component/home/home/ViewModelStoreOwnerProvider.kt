package orange.vpn.free.proxy.ui.component.home.home

import androidx.lifecycle.o0_2

class ViewModelStoreOwnerProvider(private val provider: () -> o0_2) : () -> o0_2 {
    override fun invoke(): o0_2 {
        return provider.invoke()
    }
}
