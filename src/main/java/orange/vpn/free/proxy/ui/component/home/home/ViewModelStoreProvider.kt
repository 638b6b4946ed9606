/*
 * Returns the view-model store of the lazily resolved owner, resolving that owner on first call.
 */
package orange.vpn.free.proxy.ui.component.home.home

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val owner: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return owner.value.viewModelStore
    }
}
