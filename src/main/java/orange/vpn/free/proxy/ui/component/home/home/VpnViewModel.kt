/*
 * Holds the home screen's VPN state: it asks the repository for a certificate and publishes it
 * through LiveData, and it turns stored data usage into a byte count and a percentage for
 * observers. It also saves the connected server and each session's usage to DataStore. Each method
 * starts its own IO coroutine scope and delivers results with postValue, so updates reach
 * observers asynchronously. saveUsage adds session bytes to the stored data_usage, and fetchUsage
 * later reads that total to compute the percentage.
 */
package orange.vpn.free.proxy.ui.component.home.home

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

import utils.NetworkConnectivity

import orange.vpn.free.proxy.data.dto.server.ResponseCertificate
import orange.vpn.free.proxy.data.dto.server.ResponseGetServers

import utils.AppPrefs
import utils.CountryFlagInfo

import resource.Resource

import storage.DataStore

import repository.VpnRepository

@HiltViewModel
class VpnViewModel @Inject constructor(
    private val repository: VpnRepository,
    val dataStore: DataStore,
    private val sharedPref: SharedPreferences,
    private val networkConnectivity: NetworkConnectivity
) : BaseViewModel() {
    public val sharedPreferences: SharedPreferences
        get() {
            return sharedPref
        }
    /**
     * Read-only view of the same LiveData that certificateMutableLive exposes for writing.
     */
    public val certificateLive: LiveData<Resource<ResponseCertificate.Result>>
        get() {
            return randomCertificateLive
        }
    private val serverListLive: MutableLiveData<Resource<List<ResponseGetServers.Result>>> = MutableLiveData()
    val usagePercentLive = MutableLiveData<Long>()
    val usageBytesLive: MutableLiveData<Long> = MutableLiveData<Long>().apply {
        // Starts from AppPrefs: limit minus remaining, for example 1000 - 300 = 700, before any
        // DataStore read.
        val remaining = (AppPrefs.getDataLimit() - AppPrefs.getDataRemaining()).toLong()
        value = remaining
    }
    private val connectionLive: MutableLiveData<Resource<ResponseCertificate.Result>> = MutableLiveData()
    private val randomCertificateLive: MutableLiveData<Resource<ResponseCertificate.Result>> = MutableLiveData()

    public val certificateMutableLive: MutableLiveData<Resource<ResponseCertificate.Result>>
        get() {
            return randomCertificateLive
        }

    public fun requestRandomCertificate(countryCode: String) {
        // Loading is posted before the coroutine starts, so observers see the loading state before
        // the repository result arrives.
        randomCertificateLive.postValue(Resource.Loading(null))
        CoroutineScope(Dispatchers.IO).launch {
            val token = dataStore.getFlow("auth_token").first()
            // The repository result is posted from the IO thread to the shared certificate
            // LiveData.
            certificateMutableLive.postValue(repository.getRandomCertificate())
        }
    }

    fun fetchUsage() {
        CoroutineScope(Dispatchers.IO).launch {
            val longLimit = dataStore.getLong("data_limit").firstOrNull()
            // Keeps the current AppPrefs limit when DataStore has no stored value.
            AppPrefs.setDataLimit(longLimit?.toDouble() ?: AppPrefs.getDataLimit())
            val usage = dataStore.getLong("data_usage").firstOrNull()
            if (usage != null) {
                // Usage as a percentage of the limit: for example, 250 used of 1000 gives 25.0,
                // which rounds to 25.
                var percent = ((usage / AppPrefs.getDataLimit()) * 100).toDouble()
                if (!percent.isNaN()) {
                    percent = percent.roundToInt().toDouble()
                } else {
                    // A NaN ratio, such as zero usage over a zero limit, is shown as 0%.
                    percent = 0.toDouble()
                }
                usagePercentLive.postValue(percent.toLong())
                Log.d("testing%", "called here-1 $percent, $usage")
                usageBytesLive.postValue(usage)
            } else {
                // With no stored usage, both outputs reset to zero instead of keeping stale
                // values.
                usagePercentLive.postValue(0L)
                usageBytesLive.postValue(0L)
            }
        }
    }

    fun initiateConnection() {
        CoroutineScope(Dispatchers.IO).launch {
            val sessionId = dataStore.getFlow("current_session_id").first()
            // Each edit is committed separately with apply, which writes in the background, before
            // the repository connect call runs.
            sharedPreferences.edit().putString("connection_session_id", sessionId).apply()
            sharedPreferences.edit().putString("session_status", "initiated").apply()
            repository.connect(sessionId);
        }
    }

    fun removeServerInfo() {
        CoroutineScope(Dispatchers.IO).launch {
            // Overwrites the three server keys that saveConnectedServer writes.
            dataStore.putString("server_country", "")
            dataStore.putString("server_ip_addr", "")
            dataStore.putString("server_flag", "")
        }
    }

    public fun saveCertificate(res: ResponseCertificate.Result) {
        // Runs SaveCertificateCoroutine with the result and this view model on a new IO scope.
        CoroutineScope(Dispatchers.IO).launch(block = SaveCertificateCoroutine(res, this))
    }

    public fun saveConnectedServer() {
        CoroutineScope(Dispatchers.IO).launch {
            // Null values from CountryFlagInfo are stored as empty strings.
            dataStore.putString("server_country", CountryFlagInfo.getCountryName() ?: "")
            dataStore.putString("server_ip_addr", CountryFlagInfo.getIp() ?: "")
            dataStore.putString("server_flag", CountryFlagInfo.getFlag() ?: "")
        }
    }

    public fun saveDurationUsage100() {
        CoroutineScope(Dispatchers.IO).launch {
            // Records the duration used, then sets the pending duration to zero in both DataStore
            // and AppPrefs.
            dataStore.putLong("duration_usage", AppPrefs.durationUsed)
            dataStore.putLong("duration_to_be_consumed", 0L)
            AppPrefs.setDuration(0)
        }
    }

    public fun saveUsage(bundle: Bundle?, skipDataUsage: Boolean) {
        if (bundle != null) {
            val duration = bundle.getString("duration")
            val downloads = bundle.getLong("usedBytes")
            val downloadBytesIn = bundle.getString("byteIn")
            val downloadBytesOut = bundle.getString("byteOut")
            bundle.getLong("durationInSeconds")
            // The bundle is saved only when it carries a duration string; otherwise nothing is
            // written.
            duration?.let { duration ->
                CoroutineScope(Dispatchers.IO).launch {
                    dataStore.putString("user_last_duration", duration)
                    dataStore.putString("user_last_byte_in", downloadBytesIn!!)
                    dataStore.putString("user_last_byte_out", downloadBytesOut!!)
                    // Only the last session values are stored; the accumulated usage is left as is
                    if (skipDataUsage) {
                        return@launch
                    }
                    val usage = dataStore.getLong("data_usage").firstOrNull()
                    // Adds this session to the stored total, for example 500 + 200 = 700. A
                    // missing total counts as 0.
                    val newUsage = (usage ?: 0L) + downloads
                    dataStore.putLong("data_usage", newUsage)
                    // Stores the duration pending in AppPrefs alongside the new usage total.
                    dataStore.putLong(
                        "duration_to_be_consumed",
                        AppPrefs.getDuration().toLong()
                    )
                }
            }
        }
    }

    public fun saveUsage100() {
        CoroutineScope(Dispatchers.IO).launch {
            // Sets usage equal to the limit, so fetchUsage then reports 100%.
            dataStore.putLong("data_usage", AppPrefs.getDataLimit().toLong())
        }
    }


}
