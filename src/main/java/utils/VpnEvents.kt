package utils

import androidx.lifecycle.MutableLiveData

object VpnEvents {
    /** Posted once a server's certificate is saved and the tunnel can be started with it. */
    val connected = MutableLiveData<Boolean>()
}
