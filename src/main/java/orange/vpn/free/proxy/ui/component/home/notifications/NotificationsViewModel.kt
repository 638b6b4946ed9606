/*
 * Holds a fixed placeholder string in mutable LiveData for the notifications screen, with a
 * read-only LiveData view of it.
 */
package orange.vpn.free.proxy.ui.component.home.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel

class NotificationsViewModel : BaseViewModel() {

    private val mutableText = MutableLiveData<String>().apply {
        value = "This is notifications Fragment"
    }
    private val text: LiveData<String> = mutableText
}
