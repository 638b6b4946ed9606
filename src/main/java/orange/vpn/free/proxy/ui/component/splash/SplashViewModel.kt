/*
 * Runs the splash screen's startup work: it reads and saves the terms-of-use agreement flag and
 * registers the device with the backend before signalling that the app can continue.
 * createOrUpdateUser saves the auth token and sends device details plus the stored push token. It
 * then copies the returned subscription, usage quotas and flags into AppPrefs, the DataStore and
 * SharedPreferences. readyState starts false and is posted true when the user data has been
 * stored, when the response holds no usable result, or when retries run out.
 */
package orange.vpn.free.proxy.ui.component.splash

import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import base.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import orange.vpn.free.proxy.data.dto.user.DeviceDetails
import orange.vpn.free.proxy.data.dto.user.RequestCreateUser
import orange.vpn.free.proxy.data.dto.user.ResponseCreateUser
import utils.AppPrefs
import resource.Resource
import event.Event
import storage.DataStore
import repository.VpnRepository

@HiltViewModel
class SplashViewModel @Inject constructor(
    private val dataRepo: VpnRepository,
    val dataStore: DataStore,
    val sharedPreferences: SharedPreferences
) :
    BaseViewModel() {

    /**
     * Written with postValue because the updates come from IO-thread coroutines; only the init
     * block sets it directly.
     */
    val readyState = MutableLiveData<Boolean>()

    /**
     * Counts failed createUser calls across recursive retries; nothing shown resets it.
     */
    var attemptCount: Int = 0

    init {
        readyState.value = false
    }

    /**
     * Each call returns a fresh LiveData that receives one Event-wrapped value; a flag that was
     * never saved reads as false.
     */
    fun getAgreedState(): LiveData<Event<Boolean>>{
        val finalState = MutableLiveData<Event<Boolean>>()
        CoroutineScope(Dispatchers.IO).launch {
            val agreeState = dataStore.getBoolean("user_tou_state", false).first()
            finalState.postValue(Event(agreeState!!))
        }
        return finalState
    }

    /**
     * Fire-and-forget, so a getAgreedState call made right after may still read the old value.
     */
    fun acceptTou() {
        CoroutineScope(Dispatchers.IO).launch {
            dataStore.saveBoolean("user_tou_state", true)
        }
    }

    /**
     * Writes only to SharedPreferences; createOrUpdateUser later writes the same key to both
     * stores from the server's value.
     */
    fun updateLogIn() {
        CoroutineScope(Dispatchers.IO).launch {
            Log.d("huel_updateLogin:",  "true")
            sharedPreferences.edit().putBoolean("has_user_ever_logged_in", true)
                .apply()
        }
    }

    fun createOrUpdateUser(authToken: String = "") {
        CoroutineScope(Dispatchers.IO).launch {
            dataStore.putString("auth_token",  authToken)

            // A missing push token is sent as an empty string rather than null.
            val fcmToken = sharedPreferences.getString("fcm_token", "") ?: ""
            val deviceDetails = DeviceDetails(
                brand = Build.BRAND,
                device = Build.DEVICE,
                model = Build.MODEL,
                osVersion = Build.VERSION.RELEASE.toString(),
                product = Build.PRODUCT,
                sdk = Build.VERSION.SDK_INT.toString(),
            )
            val requestCreateUser = RequestCreateUser(deviceDetails, fcmToken)
            when (val response = dataRepo.createUser(requestCreateUser)) {
                is Resource.Success -> {
                    // If the body is not a ResponseCreateUser or has no result, nothing is stored
                    // and the splash still proceeds.
                    val createUser = (response.data as? ResponseCreateUser)?.result ?: return@launch readyState.postValue(true)

                    // The server's premium flag counts only when subscriptions are enabled;
                    // otherwise the user is stored as not subscribed.
                    AppPrefs.setSubscribed(
                        if (AppPrefs.isSubscriptionEnabled()) {
                            createUser.subscription.isPremium
                        } else {
                            false
                        }
                    )
                    dataStore.putString("user_id", createUser.firebaseUID)
                    AppPrefs.setDataLimit(createUser.usage.bytes.alloted)
                    AppPrefs.setDataRemaining(createUser.usage.bytes.left)
                    AppPrefs.setDurationLimit(createUser.usage.seconds.alloted.toInt())
                    AppPrefs.setDuration(createUser.usage.seconds.left.toInt())
                    dataStore.putLong("data_limit", AppPrefs.getDataLimit().toLong())
                    dataStore.saveInt("duration_limit", AppPrefs.getDurationLimit())
                    dataStore.putLong("duration_to_be_consumed", AppPrefs.getDuration().toLong())
                    // Usage is derived as limit minus remaining: 1000 bytes allotted with 250 left
                    // stores 750.
                    dataStore.putLong("data_usage", (AppPrefs.getDataLimit() - AppPrefs.getDataRemaining()).toLong())
                    dataStore.saveBoolean(" has_user_rated",  createUser.rating.hasRated)
                    dataStore.saveBoolean("has_user_ever_logged_in", createUser.hasUserEverLoggedIn)

                    // save data in sp
                    sharedPreferences.edit().putString("auth_token", authToken)
                        .putBoolean(" has_user_rated", createUser.rating.hasRated)
                        .putBoolean("has_user_ever_logged_in", createUser.hasUserEverLoggedIn)
                        .apply()

                    readyState.postValue(true)

                }
                is Resource.Error -> {
                    // Post-increment compares the old value, so errors at counts 0, 1 and 2 retry
                    // immediately, and the fourth failed request marks creation as failed.
                    if (attemptCount++ < 3) {
                        createOrUpdateUser(authToken = authToken)
                    }else{
                        AppPrefs.setCreateUserFailed(true)
                        readyState.postValue(true)
                    }
                }
                is Resource.Loading -> {}
            }
        }
    }

}
