/*
 * Reports whether the active network is connected; with no active network the answer is false.
 */
package utils

import android.content.Context
import android.net.ConnectivityManager

class NetworkConnectivity(private val context: Context) {

    fun isConnected(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
