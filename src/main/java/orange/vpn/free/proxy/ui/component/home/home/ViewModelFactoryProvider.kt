package orange.vpn.free.proxy.ui.component.home.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.l0_2
import androidx.lifecycle.i_2
import androidx.lifecycle.k0_2
import androidx.lifecycle.o0_2

class ViewModelFactoryProvider(
    private val fragment: Fragment,
    private val owner: Lazy<o0_2>
) : () -> k0_2.b_2 {
    override fun invoke(): k0_2.b_2 {
        val ownerViewModel = l0_2.a(owner)
        // Falls back to the fragment's own factory when the owner supplies none
        return (if (ownerViewModel is i_2) ownerViewModel.p() else null) ?: fragment.p()
    }
}
