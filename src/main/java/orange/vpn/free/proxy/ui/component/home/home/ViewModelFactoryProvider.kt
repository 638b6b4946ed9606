/*
 * Picks the view-model factory: the owner's default factory when it offers one, else the
 * fragment's own default factory.
 */
package orange.vpn.free.proxy.ui.component.home.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelFactoryProvider(
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // The lazy owner is first resolved here, on invocation, not at construction.
        val storeOwner = owner.value
        // Falls back to the fragment's own factory when the owner supplies none
        return (if (storeOwner is HasDefaultViewModelProviderFactory) storeOwner.defaultViewModelProviderFactory else null) ?: fragment.defaultViewModelProviderFactory
    }
}
