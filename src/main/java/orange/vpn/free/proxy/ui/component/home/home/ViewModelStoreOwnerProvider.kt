/*
 * Forwards every call to the wrapped provider and returns whatever owner it yields.
 */
package orange.vpn.free.proxy.ui.component.home.home

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProvider(private val provider: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return provider.invoke()
    }
}
