package orange.vpn.free.proxy.service

import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.lifecycle.MutableLiveData
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import de.blinkt.openvpn.core.OpenVPNThread
import de.blinkt.openvpn.core.VpnStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import utils.AppPrefs
import storage.DataStore
import java.util.concurrent.TimeUnit

/**
 * Background service that counts down the remaining VPN time while the VPN is connected,
 * publishes it as text and disconnects the VPN once the time is used up.
 */
@AndroidEntryPoint(BaseService::class)
class TimerService : Hilt_TimerService() {
    /**
     * The [DataStore] which users can leverage to store and access data
     */
    @Inject
    lateinit var dataStore: DataStore

    /**
     * Boolean representing whether the timer has started
     */
    var started = false
        private set

    /** The countdown loop; a new start ends the one before, which may still be waiting out its second. */
    private var timerJob: Job? = null

    /**
     * Pauses the countdown.
     */
    private fun pauseTimer() {
        runningState.postValue(java.lang.Boolean.FALSE)
    }

    private fun resumeTimer() {
        runningState.postValue(java.lang.Boolean.TRUE)
    }

    private fun startTimer() {
        started = true
        // This sets the value directly, so it must run on the main thread, where onStartCommand is
        // called.
        runningState.value = true
        // Cancelling first leaves only one loop taking a second off the shared duration per tick.
        timerJob?.cancel()
        timerJob = CoroutineScope(Dispatchers.IO).launch {
            // Checked once per pass, so after stopTimerService the loop ends only when the current
            // pass finishes.
            while (started) {
                if (VpnStatus.isVPNActive()) {
                    // Counts down only while the timer isn't paused
                    if (runningState.value!!) {
                        if (AppPrefs.getDuration() > 0) {
                            // One second is taken off per one-second tick. The new value is stored
                            // in AppPrefs and copied to dataStore under "duration_to_be_consumed".
                            AppPrefs.setDuration(AppPrefs.getDuration() - 1)
                            timeText.postValue(formatTime(AppPrefs.getDuration().toLong()))
                            dataStore.putLong("duration_to_be_consumed", AppPrefs.getDuration().toLong())
                        } else {
                            timeText.postValue(formatTime(0))
                            // Clamps a stored negative duration to 0 before it is saved.
                            AppPrefs.setDuration(0)
                            dataStore.putLong("duration_to_be_consumed", AppPrefs.getDuration().toLong())
                            // Sets started to false first, so this is the loop's last pass before
                            // the VPN is stopped.
                            stopTimerService()
                            // Time is used up: disconnect the VPN
                            withContext(Dispatchers.Main) {
                                // Checked again on the main thread, because the VPN may have
                                // dropped since the check at the top of the loop.
                                if (VpnStatus.isVPNActive()) {
                                    try {
                                        logMessage("called stop vpn")
                                        OpenVPNThread.stop()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                        logMessage(AppPrefs.getDuration().toString())
                        delay(1000)
                    }
                } else {
                    // Once the VPN is down the timer stops instead of waiting for it to come back.
                    stopTimerService()
                }
            }
        }
    }

    /**
     * Stops the timer and this service
     */
    private fun stopTimerService() {
        try {
            started = false
            // postValue is used because this can run on the IO coroutine as well as the main
            // thread.
            runningState.postValue(java.lang.Boolean.FALSE)
            stopSelf()
        } catch (e: Exception) {
            e.printStackTrace()
            runningState.postValue(java.lang.Boolean.FALSE)
        }
    }

    /**
     * Logs a message to the console
     *
     * @param msg The message to log
     * @return the number of bytes written to the log
     */
    fun logMessage(msg: String): Int {
        return Log.d("TrackingService", msg)
    }

    /**
     * Starts, resumes, pauses or stops the timer depending on the intent's action
     *
     * @param intent The [Intent] being used to start service
     * @param flags  Flags for the service
     * @param startId ID for the service being started
     * @return The value returned by the base service
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            when (it.action) {
                "ACTION_START_OR_RESUME_SERVICE" -> {
                    logMessage("started service $started")
                    // A repeated start while running only resumes. The current loop and the
                    // remaining duration carry on.
                    if (started) resumeTimer() else startTimer()
                }
                "ACTION_PAUSE_SERVICE" -> {
                    logMessage("paused service")
                    pauseTimer()
                }
                "ACTION_STOP_SERVICE" -> {
                    logMessage("stopped service")
                    stopTimerService()
                }
                else -> {
                    logMessage("called in else")
                }
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    companion object {
        val runningState = MutableLiveData<Boolean>().apply { value = false }

        /**
         * This is computed once, from the duration stored when the companion object is first used.
         */
        val timeText = MutableLiveData<String>().apply { value = formatTime(AppPrefs.getDuration().toLong()) }

        /**
         * For example, 3725 seconds gives "01:02:05 H". Hours don't wrap at 24, so 90000 seconds
         * gives "25:00:00 H".
         */
        private fun formatTime(seconds: Long): String {
            return String.format(
                "%02d:%02d:%02d H",
                (TimeUnit.SECONDS.toHours(seconds)),
                (TimeUnit.SECONDS.toMinutes(seconds) %
                        TimeUnit.HOURS.toMinutes(1)),
                (TimeUnit.SECONDS.toSeconds(seconds) %
                        TimeUnit.MINUTES.toSeconds(1))
            )
        }
    }

    /**
     * Allows for the service to be bound to
     *
     * @param intent The intent used to bind the service
     * @return null since this service cannot be bound to
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
