package orange.vpn.free.proxy.ui.component.home.home

import androidx.fragment.app.l0_2
import androidx.lifecycle.i_2
import androidx.lifecycle.o0_2
import u0.a_2

class CreationExtrasProvider(
    private val extrasProducer: (() -> a_2?)?,
    private val owner: Lazy<o0_2>
) : () -> a_2 {
    override fun invoke(): a_2 {
        extrasProducer?.invoke()?.let { return it }
        val ownerViewModel = l0_2.a(owner)
        // Falls back to the empty extras when the owner supplies none
        return (if (ownerViewModel is i_2) ownerViewModel.q() else null) ?: a_2.a_3
    }
}
