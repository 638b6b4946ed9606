/*
 * Holds the home screen's connection state as LiveData and runs repository and DataStore work on
 * IO coroutines. saveServer and getRandomCertificate each decode a Base64 certificate and store
 * it, the session id and the country name in the DataStore. They also copy the flag, IP and
 * country into CountryFlagInfo, and the auth token and session id into SharedPreferences. Readers
 * such as getConnectedServerInfo and getServerUsage return a fresh LiveData that is filled later
 * from stored keys. Once timerTask is posted to mainHandler, it reschedules itself every second to
 * publish the time elapsed since OpenVPNService.connectTime.
 */
package orange.vpn.free.proxy.ui.component.home

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.blinkt.openvpn.core.OpenVPNService
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import orange.vpn.free.proxy.data.dto.server.ResponseGetServers
import orange.vpn.free.proxy.data.dto.user.RequestReward
import orange.vpn.free.proxy.data.dto.user.RequestUserRating
import orange.vpn.free.proxy.data.dto.user.ResponseReward
import utils.AppPrefs
import utils.CountryFlagInfo
import utils.VpnEvents
import resource.Resource
import models.ConnectionInfo
import storage.DataStore
import repository.VpnRepository

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val repository: VpnRepository,
    val dataStore: DataStore,
    val sharedPref: SharedPreferences,
) : ViewModel() {

    val isConnecting = MutableLiveData(false)
    val isConnected = MutableLiveData(false)

    /**
     * Has no initial value, so observers of getState() receive nothing until a caller sets a
     * state.
     */
    private val stateLiveData = MutableLiveData<ConnectionState>()

    /**
     * Filled by timerTask with elapsed connection time as HH:MM:SS, with no suffix.
     * durationTextLive instead carries the remaining time with an " H" suffix.
     */
    val durationText = MutableLiveData<String>()

    /**
     * One counter serves every updateUserRating call. It is reset to 0 on success or once the
     * retries run out.
     */
    private var retryCount = 0
    private var duration = 0L
    private val elapsedLive = MutableLiveData(0L)

    val durationTextLive = MutableLiveData<String>()

    init {
        // AppPrefs.getDuration() is read as seconds. For example, 3725 gives 1 hour, 62 % 60 = 2
        // minutes and 3725 % 60 = 5 seconds, so the text is "01:02:05 H". Hours are not wrapped,
        // so 90000 gives "25:00:00 H".
        val duration = AppPrefs.getDuration().toLong()
        val hours = TimeUnit.SECONDS.toHours(duration)
        val minutes = TimeUnit.SECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1)
        val seconds = TimeUnit.SECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1)
        durationTextLive.value = "%02d:%02d:%02d H".format(hours, minutes, seconds)
    }

    fun updateUserRating(rating: Double) {
        // This scope is not tied to the ViewModel, so the request and any retries keep running
        // after the ViewModel is cleared.
        CoroutineScope(Dispatchers.IO).launch {

            val response = repository.updateUserRating(
                requestBody = RequestUserRating(rating = rating)
            )
            when (response) {
                is Resource.Loading -> {}
                is Resource.Success -> {
                    setRetryCount(0)
                }

                is Resource.Error -> {
                    // Allows at most four calls in all. Failures raise the count 0→1→2→3, and each
                    // of those raises is followed by a retry. A fourth failure, seen with the
                    // count at 3, resets the count and stops. Each retry starts a new coroutine at
                    // once, with no delay.
                    if (retryCount < 3) {
                        setRetryCount(retryCount + 1)
                        updateUserRating(rating)
                    } else {
                        setRetryCount(0)
                    }
                }
            }
        }
    }

    /**
     * Returns a LiveData at once that holds Loading. Later it receives Success with the response
     * data or an Error rebuilt from the response's code alone. first() suspends until the
     * auth_token flow emits.
     */
    fun addReward(
        request: RequestReward,
    ): LiveData<Resource<ResponseReward>> {
        val data = MutableLiveData<Resource<ResponseReward>>()
        data.postValue(Resource.Loading())
        CoroutineScope(Dispatchers.IO).launch {
            val token = dataStore.getFlow("auth_token").first()
            val response = repository.addReward(token = token, requestBody = request)
            when (response) {
                is Resource.Loading -> {}
                is Resource.Success -> {
                    data.postValue(Resource.Success(response.data!!))
                }

                is Resource.Error -> {
                    data.postValue(Resource.Error(response.code!!))
                }
            }
        }
        return data
    }

    fun getConnectedServerInfo(
    ): LiveData<ConnectionInfo> {
        val liveData = MutableLiveData<ConnectionInfo>()
        viewModelScope.launch(Dispatchers.IO) {
            // firstOrNull gives null when a flow completes without emitting, so any field of the
            // ConnectionInfo may be null. The launch runs in viewModelScope, so it is cancelled
            // when the ViewModel is cleared.
            val flagCode = dataStore.getFlow("server_flag").firstOrNull()
            val countryName = dataStore.getFlow("server_country").firstOrNull()
            val serverIP = dataStore.getFlow("server_ip_addr").firstOrNull()
            liveData.postValue(
                ConnectionInfo(
                    serverIpAddress = serverIP,
                    flagCode = flagCode,
                    countryName = countryName
                )
            )
        }
        return liveData
    }

    fun getRandomCertificate(countryCode: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val token = dataStore.getFlow("auth_token").first()
            val response = repository.getRandomCertificate()
            when (response) {
                is Resource.Loading -> {}
                is Resource.Success -> {
                    // Only a Success with non-null data stores anything. An Error changes no
                    // stored value and reports nothing.
                    response.data?.let { data ->
                        val decodedString =
                            android.util.Base64.decode(data.certificateBase64, android.util.Base64.DEFAULT)
                        val certificate =
                            String(decodedString, Charsets.UTF_8)                        //save the certificate
                        dataStore.putString("server_certificate", certificate)
                        dataStore.putString("current_session_id", data.id)
                        // The country name comes from the response's serverInfo here, while
                        // saveServer takes it from the chosen server.
                        dataStore.putString("server_country", data.serverInfo.country.name)
                        CountryFlagInfo.setCountryName(data.serverInfo.country.name)
                        CountryFlagInfo.setServerIp(data.serverInfo.ip)
                        CountryFlagInfo.setFlagCode(data.serverInfo.country.flag)

                        // Reads auth_token again after the DataStore writes above and copies it,
                        // with the session id, into SharedPreferences. apply() commits to disk
                        // asynchronously.
                        val accessToken =
                            dataStore.getFlow("auth_token").first()
                        // Save the session id on sharedPreferences
                        sharedPref.edit().putString("auth_token", accessToken)       // set the auth token
                            .putString("current_session_id", data.id)                // set the session id
                            .apply()
                    }
                }

                is Resource.Error -> {
                }
            }
        }
    }

    fun getServerUsage(): LiveData<ArrayList<String?>> {
        val liveData = MutableLiveData<ArrayList<String?>>()
        viewModelScope.launch(Dispatchers.IO) {
            val duration = dataStore.getFlow("user_last_duration").firstOrNull()
            val byteIn = dataStore.getFlow("user_last_byte_in").firstOrNull()
            val byteOut = dataStore.getFlow("user_last_byte_out").firstOrNull()
            // Values are positional: index 0 is the duration, 1 is bytes in and 2 is bytes out.
            liveData.postValue(arrayListOf(duration, byteIn, byteOut))
        }
        return liveData
    }

    fun getServers(): LiveData<Resource<List<ResponseGetServers.Result>>> {
        val data = MutableLiveData<Resource<List<ResponseGetServers.Result>>>()
        data.postValue(Resource.Loading())
        viewModelScope.launch(Dispatchers.IO) {
            // Loading is posted before the request, then the repository's result. A Success is
            // re-wrapped with its data asserted non-null.
            when (val response = repository.getServers()) {
                is Resource.Error -> {
                    data.postValue(response)
                }

                is Resource.Loading -> {
                    data.postValue(response)
                }
                is Resource.Success -> {
                    data.postValue(Resource.Success(response.data!!))
                }

            }
        }
        return data
    }

    fun saveServer(server: ResponseGetServers.Result) {
        CoroutineScope(Dispatchers.IO).launch {
            // The token is read before the certificate request and is written to SharedPreferences
            // only if the request succeeds.
            val token = dataStore.getFlow("auth_token").first()
            // Get certificate
            val response = repository.saveServer(server.region.code)
            when (response) {
                is Resource.Success -> {
                    response.data!!.let { data ->
                        val decodedString =
                            android.util.Base64.decode(data.certificateBase64, android.util.Base64.DEFAULT)
                        val certificate =
                            String(decodedString, Charsets.UTF_8)
                        dataStore.putString("server_certificate", certificate)
                        dataStore.putString("current_session_id", data.id)
                        dataStore.putString("server_country", server.country.name)
                        CountryFlagInfo.setCountryName(server.country.name)
                        CountryFlagInfo.setServerIp(server.serverIp)
                        CountryFlagInfo.setFlagCode(server.country.flag)
                        // Posted after the DataStore and CountryFlagInfo writes but before the
                        // SharedPreferences edit. Any result other than Success stores nothing.
                        VpnEvents.connected.postValue(true)
                        // Save the session id on sharedPreferences
                        sharedPref.edit().putString("auth_token", token)             // set the auth token
                            .putString("current_session_id", data.id)                // set the session id
                            .apply()
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Returns the mutable instance itself, so callers can both observe and set the connection
     * state.
     */
    fun getState(): MutableLiveData<ConnectionState> = stateLiveData

    enum class ConnectionState {
        Start,
        Connecting,
        Connected,
        Error,
        Review,
    }


    fun getRetryCount(): Int = retryCount

    fun setRetryCount(count: Int) {
        retryCount = count
    }

    fun setDuration(
        duration: Long
    ) {
        this.duration = duration
    }

    /**
     * Formats the remaining seconds the same way as init, for example 59 → "00:00:59 H", and
     * stores the raw count under duration_to_be_consumed. postValue is used because this runs on
     * an IO thread.
     */
    fun updateDurationCountDown(
        duration: Int
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val hours = TimeUnit.SECONDS.toHours(duration.toLong())
            val minutes = TimeUnit.SECONDS.toMinutes(duration.toLong()) % TimeUnit.HOURS.toMinutes(1)
            val seconds =
                TimeUnit.SECONDS.toSeconds(duration.toLong()) % TimeUnit.MINUTES.toSeconds(1)
            // Time that remains for use
            durationTextLive.postValue("%02d:%02d:%02d H".format(hours, minutes, seconds))
            dataStore.putLong("duration_to_be_consumed", duration.toLong())
        }
    }

    // Ticks every second, updating the elapsed connection time text.
    var mainHandler = Handler(Looper.getMainLooper())
    /**
     * Runs on the main looper only after something posts it to mainHandler. It then keeps
     * rescheduling itself until it is removed with removeCallbacks.
     */
    var timerTask = object : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            val base = OpenVPNService.connectTime
            // The value is in milliseconds. For example, 3,661,000 ms gives 1 hour, 61 % 60 = 1
            // minute and 3661 % 60 = 1 second, which is "01:01:01".
            val ms = now - base
            // Skip the update while no connection start time is set
            if (base != 0L) {
                val hours = TimeUnit.MILLISECONDS.toHours(ms)
                val minutes =
                    TimeUnit.MILLISECONDS.toMinutes(ms) % TimeUnit.HOURS.toMinutes(1)
                val seconds =
                    TimeUnit.MILLISECONDS.toSeconds(ms) % TimeUnit.MINUTES.toSeconds(1)
                durationText.postValue("%02d:%02d:%02d".format(hours, minutes, seconds))
            }
            // Rescheduling happens even when base is 0, so the loop keeps ticking while no
            // connection time is set.
            mainHandler.postDelayed(this, 1000)
        }
    }

    fun updateFirebaseToken(token: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // Writes to the same auth_token key that addReward, getRandomCertificate and
            // saveServer read.
            dataStore.putString("auth_token", token)
        }
    }
}
