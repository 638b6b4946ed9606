/*
 * Checks the timer service against a live tunnel. Each test starts an OpenVPN tunnel to a loopback
 * address, waits until VpnStatus reports it active, seeds the remaining duration in AppPrefs, then
 * drives TimerService through Robolectric start commands that carry action strings. The first test
 * lets a 2-unit allowance run out. It checks that the countdown text, the stored duration and the
 * datastore value reach zero, the tunnel goes down and the service stops. The second test checks
 * that a stop followed at once by a start leaves a single countdown. The @After hook calls
 * OpenVPNThread.stop() after every test, failed ones included.
 */
package orange.vpn.free.proxy

import android.content.Intent
import android.os.Looper
import de.blinkt.openvpn.OpenVpnApi
import de.blinkt.openvpn.core.OpenVPNThread
import de.blinkt.openvpn.core.VpnStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import orange.vpn.free.proxy.service.TimerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import utils.AppPrefs

@RunWith(RobolectricTestRunner::class)
class TimerServiceTest {

    @After
    fun stopTunnel() = OpenVPNThread.stop()

    @Test
    fun countsDownWhileConnectedAndStopsTunnelAtZero() {
        val app = RuntimeEnvironment.getApplication()
        OpenVpnApi.startVpn(app, "remote 127.0.0.2 1194", "Test", null, null)
        // The await keeps idling the main looper while the flag is false, because takeIf turns
        // false into null, so the timer only starts once the tunnel is active.
        await { VpnStatus.isVPNActive().takeIf { it } }
        AppPrefs.setDuration(2)

        val intent = Intent(app, TimerService::class.java).setAction("ACTION_START_OR_RESUME_SERVICE")
        // create() and then startCommand(flags 0, startId 1) hand the intent to the service as a
        // real start would.
        val service = Robolectric.buildService(TimerService::class.java, intent).create().startCommand(0, 1).get()

        // Seeing "00:00:01 H" first shows the countdown steps down from the seeded 2 rather than
        // jumping straight to zero.
        await { TimerService.timeText.value?.takeIf { it == "00:00:01 H" } }
        // Both conditions must hold together: the tunnel has dropped and the service has cleared
        // its own started flag.
        await { (!VpnStatus.isVPNActive() && !service.started).takeIf { it } }
        assertEquals(0, AppPrefs.getDuration())
        assertEquals("00:00:00 H", TimerService.timeText.value)
        assertEquals(0L, runBlocking { service.dataStore.getLong("duration_to_be_consumed").first() })
        // The !! requires runningState to have been set by now; a null here fails the test with an
        // exception.
        assertFalse(TimerService.runningState.value!!)
    }

    @Test
    fun stopThenStartWithinASecondKeepsOneCountdown() {
        val app = RuntimeEnvironment.getApplication()
        OpenVpnApi.startVpn(app, "remote 127.0.0.2 1194", "Test", null, null)
        await { VpnStatus.isVPNActive().takeIf { it } }
        AppPrefs.setDuration(100)
        fun action(name: String) = Intent(app, TimerService::class.java).setAction(name)
        val timer = Robolectric.buildService(TimerService::class.java, action("ACTION_START_OR_RESUME_SERVICE")).create().startCommand(0, 1)
        // Waiting for the duration to fall below 100 proves a countdown is ticking before the stop
        // is sent.
        await { AppPrefs.getDuration().takeIf { it < 100 } }

        timer.withIntent(action("ACTION_STOP_SERVICE")).startCommand(0, 2)
        // idle() runs whatever the stop posted to the main looper, so the restart is handled after
        // the stop, within the same second.
        shadowOf(Looper.getMainLooper()).idle()
        timer.withIntent(action("ACTION_START_OR_RESUME_SERVICE")).startCommand(0, 3)
        val left = AppPrefs.getDuration()
        Thread.sleep(3000)
        // With one countdown, about 3 units pass in the 3 s sleep (for example 97 down to 94). A
        // second countdown left over from before the stop would roughly double that, past the
        // bound of 4.
        assertTrue(left - AppPrefs.getDuration() <= 4)
        // Stops the countdown so it does not keep running into the next test.
        timer.withIntent(action("ACTION_STOP_SERVICE")).startCommand(0, 4)
    }
}
