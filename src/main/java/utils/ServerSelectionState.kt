/*
 * Holds the chosen server. Its name, flag and city are LiveData that screens observe, and its IP
 * and index are plain fields set beside them.
 */
package utils

import androidx.lifecycle.MutableLiveData

/** The server chosen on the location screen, as home shows it. */
object ServerSelectionState {
    private val serverName = MutableLiveData<String?>()
    private val serverFlag = MutableLiveData<String?>()
    private val city = MutableLiveData<String>()
    private var serverIp: String? = null
    /**
     * Nullable, so a caller can clear it by passing null.
     */
    private var serverIndex: Int? = null

    fun getServerName(): MutableLiveData<String?> = serverName
    fun getServerFlag(): MutableLiveData<String?> = serverFlag
    fun cityLive(): MutableLiveData<String> = city
    fun setServerIp(ip: String) { serverIp = ip }
    fun setServerIndex(index: Int?) { serverIndex = index }
}
