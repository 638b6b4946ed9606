/*
 * Supplies view-model creation extras: a non-null result from the explicit producer wins;
 * otherwise the owner's defaults are used.
 */
package orange.vpn.free.proxy.ui.component.home.home

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // An absent producer or a null result falls through to the owner below.
        extrasProducer?.invoke()?.let { return it }
        val storeOwner = owner.value
        // Falls back to the empty extras when the owner supplies none
        return (if (storeOwner is HasDefaultViewModelProviderFactory) storeOwner.defaultViewModelCreationExtras else null) ?: CreationExtras.Empty
    }
}
