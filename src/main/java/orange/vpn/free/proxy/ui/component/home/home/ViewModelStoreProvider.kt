package orange.vpn.free.proxy.ui.component.home.home

import androidx.fragment.app.l0_2
import androidx.lifecycle.n0_2
import androidx.lifecycle.o0_2

class ViewModelStoreProvider(private val owner: Lazy<o0_2>) : () -> n0_2 {
    override fun invoke(): n0_2 {
        return l0_2.a(owner).v()
    }
}
