/*
 * Measures connection speed against the repository's server with a fixed-length download and a
 * fixed-size upload, then submits both rates to the repository. Each test starts its own socket on
 * the default dispatcher and returns a LiveData of Resource values for progress. Listener
 * callbacks update the shared rate fields and LiveData. Every socket is kept in a shared list so
 * it can be force-stopped. Upload completion or any error calls pingSpeedTestResult, which sends
 * whatever rates are held at that moment, so running the download first puts both rates in one
 * submission.
 */
package orange.vpn.free.proxy.ui.component.speedtest

import android.content.SharedPreferences
import android.text.SpannableStringBuilder
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import resource.Resource
import java.util.concurrent.CopyOnWriteArrayList
import de.blinkt.openvpn.core.VpnStatus
import event.Event
import fr.bmartel.speedtest.SpeedTestReport
import fr.bmartel.speedtest.SpeedTestSocket
import fr.bmartel.speedtest.inter.ISpeedTestListener
import fr.bmartel.speedtest.model.SpeedTestError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import repository.VpnRepository
import storage.DataStore
import utils.SpeedFormatter

@HiltViewModel
class SpeedTestViewModel @Inject constructor(
    val sharedPrefs: SharedPreferences,
    val repo: VpnRepository,
    val dataStore: DataStore
) : ViewModel() {

    val finalResult = MutableLiveData<Event<SpannableStringBuilder>>()
    /**
     * Rates are kept in bytes per second as transferRateBit divided by 8, so 80,000,000 bit/s is
     * stored as 10,000,000.
     */
    var downloadRate = 0.0
    var uploadRate = 0.0
    val downloadSpeed = MutableLiveData<SpannableStringBuilder>()
    val uploadSpeed = MutableLiveData<SpannableStringBuilder>()
    val finished = MutableLiveData<Boolean>()
    /**
     * Retry counter for pingSpeedTestResult, shared by every submission that either test starts.
     */
    var attempts = 0
     var hadError = false
    val ping = MutableLiveData<SpannableStringBuilder>()
    /**
     * A copy-on-write list lets setStopped iterate while the test coroutines add sockets from
     * background threads.
     */
    private val running = CopyOnWriteArrayList<SpeedTestSocket>()

    /** Stopping ends the transfers under way; a stopped test reports nothing more. */
    fun setStopped(stopped: Boolean) {
        // Passing false only forgets the sockets without stopping them.
        if (stopped) running.forEach { it.forceStopTask() }
        running.clear()
    }

    /**
     * Stops every transfer still running so its callbacks no longer reach this cleared ViewModel.
     */
    override fun onCleared() = setStopped(true)


    // download speed test
    fun downloadSpeedTest(): LiveData<Resource<SpannableStringBuilder>> {
        val liveData = MutableLiveData<Resource<SpannableStringBuilder>>()
        // Set synchronously, so the caller sees Loading before the coroutine creates the socket.
        liveData.value = Resource.Loading()

        // This scope is not tied to the ViewModel, so clearing it cancels nothing here; only the
        // running list can stop the socket.
        CoroutineScope(Dispatchers.Default).launch {
            val speedTest = SpeedTestSocket()
            running.add(speedTest)

            speedTest.addSpeedTestListener(object : ISpeedTestListener {

                override fun onCompletion(speedreport: SpeedTestReport?) {
                    val speedFormat = speedreport?.transferRateBit?.let { SpeedFormatter.format(it.toDouble()) }
                    downloadSpeed.postValue(speedFormat!!)
                    // The socket is stopped explicitly once its report arrives.
                    speedTest.forceStopTask()

                    // The completion report overwrites the last progress value with the final
                    // download rate.
                    speedreport?.transferRateBit?.let { downloadRate = it.toDouble() / 8 }
                }

                override fun onError(error: SpeedTestError?, errorMessage: String?) {
                    liveData.postValue(Resource.Error(0))
                    speedTest.forceStopTask()
                    hadError = true
                    // Submits whatever rates are held; after a failed download, downloadRate is
                    // the last progress value, or 0 if none arrived.
                    pingSpeedTestResult()
                    // Error also marks the test finished, so the screen stops waiting on either
                    // path.
                    finished.postValue(true)
                    Log.e("Error", errorMessage.toString())
                }

                override fun onProgress(percent: Float, report: SpeedTestReport?) {
                    val formattedSpeed = report?.transferRateBit?.let { SpeedFormatter.format(it.toDouble()) }
                    // Updating the rate on every progress call gives an error path a partial value
                    // to submit.
                    report?.transferRateBit?.let { downloadRate = it.toDouble() / 8 }

                    liveData.postValue(Resource.Success(formattedSpeed!!))
                    val currentSpeed = report!!.transferRateBit?.let { SpeedFormatter.format(it.toDouble()) }
                    Log.e("OnProgress", "$currentSpeed $percent")
                }

            })

            // start download of the 50MiB file
            speedTest.startFixedDownload(repo.baseUrl + "speedtest/download/50MiB", 10000, 500)
        }
        // Returned at once; values arrive later through postValue from the listener threads.
        return liveData
    }


    // upload speed test
    fun uploadSpeedTest(): LiveData<Resource<SpannableStringBuilder>> {
        val liveData = MutableLiveData<Resource<SpannableStringBuilder>>()
        liveData.value = Resource.Loading()

        CoroutineScope(Dispatchers.Default).launch {
            val speedTest = SpeedTestSocket()
            running.add(speedTest)
            // Guards finalResult so it is posted once, whichever of onProgress at 100 percent or
            // onCompletion comes first.
            var finalResultSent = false

            speedTest.addSpeedTestListener(object : ISpeedTestListener {

                override fun onCompletion(speedreport: SpeedTestReport?) {
                    val speedFormat = speedreport?.transferRateBit?.let { SpeedFormatter.format(it.toDouble()) }
                    liveData.postValue(Resource.Success(speedFormat!!))
                    speedTest.forceStopTask()
                    // Upload completion, not download, marks the whole test finished.
                    finished.postValue(true)

                    speedreport?.transferRateBit?.let { uploadRate = it.toDouble() / 8 }
                    if (!finalResultSent) {
                        finalResultSent = true
                        finalResult.postValue(Event(speedFormat))
                    }
                    // Runs after uploadRate is set above, so the submission carries the final
                    // upload rate.
                    pingSpeedTestResult()
                }

                override fun onError(error: SpeedTestError?, errorMessage: String?) {
                    liveData.postValue(Resource.Error(0))
                    speedTest.forceStopTask()
                    hadError = true
                    pingSpeedTestResult()
                    finished.postValue(true)
                    Log.e("Error", errorMessage.toString())
                }

                override fun onProgress(percent: Float, report: SpeedTestReport?) {
                    val formattedSpeed = report?.transferRateBit?.let { SpeedFormatter.format(it.toDouble()) }
                    report?.transferRateBit?.let { uploadRate = it.toDouble() / 8 }
                    liveData.postValue(Resource.Success(formattedSpeed!!))
                    val currentSpeed = report!!.transferRateBit?.let { SpeedFormatter.format(it.toDouble()) }
                    Log.e("OnProgress", "$currentSpeed $percent")

                    // Exact float comparison: the result is posted here only when progress reports
                    // exactly 100, otherwise onCompletion posts it.
                    if (percent == 100f && !finalResultSent) {
                        finalResultSent = true
                        finalResult.postValue(Event(report.transferRateBit?.let { SpeedFormatter.format(it.toDouble()) }!!))
                    }
                }
            })
            // start uploading size 20Mb
            speedTest.startFixedUpload(repo.baseUrl + "speedtest/upload", 20000000, 10000, 500)
        }
        return liveData
    }


    /**
     * Reads the first value of the session id flow, the stored session status (empty if absent)
     * and whether the VPN is active, then submits them with both rates.
     */
    fun pingSpeedTestResult() {
        CoroutineScope(Dispatchers.Default).launch {
            val sessionId = dataStore.getFlow("current_session_id").first()
            val sessionStatus = sharedPrefs.getString("session_status", "")
            val isConnected = VpnStatus.isVPNActive()

            // On error the method relaunches itself until attempts reaches 3. A run that keeps
            // failing therefore makes four submissions and then resets the counter. Loading and
            // other results are ignored.
            when(repo.submitSpeedTest(sessionId, sessionStatus, isConnected, uploadRate, downloadRate)) {
                is Resource.Success -> {
                    // Success resets the counter so a later submission gets its full retries.
                    attempts = 0
                }
                is Resource.Error -> {
                    if (attempts < 3) {
                        attempts++
                        pingSpeedTestResult()
                    } else {
                        attempts = 0
                    }
                }
                else -> {}
            }
        }
    }
}
