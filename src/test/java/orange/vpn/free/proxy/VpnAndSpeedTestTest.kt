package orange.vpn.free.proxy

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import de.blinkt.openvpn.core.VpnStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import orange.vpn.free.proxy.ui.component.home.HomeActivity
import orange.vpn.free.proxy.ui.component.home.HomeViewModel
import orange.vpn.free.proxy.ui.component.home.HomeViewModel.ConnectionState
import orange.vpn.free.proxy.ui.component.home.home.VpnFragment
import orange.vpn.free.proxy.ui.component.speedtest.SpeedTestFragment
import orange.vpn.free.proxy.ui.component.speedtest.SpeedTestGoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import utils.CountryFlagInfo
import utils.ServerSelectionState
import utils.VpnEvents

/** Home's two pages: connecting the VPN, and the speed test with the rating card it leads to. */
@RunWith(RobolectricTestRunner::class)
class VpnAndSpeedTestTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var home: HomeActivity
    private lateinit var viewModel: HomeViewModel

    @Before
    fun signedInGuestAtHome() {
        TestBackend.server
        VpnEvents.connected.value = false // a server chosen in an earlier test of this process is not this one's
        // The returned intent is not used; what matters is that the backend now holds the guest
        // and the app has stored the sign-in.
        signInAsGuest()
        // setup() moves the activity through create, start and resume, so its fragments get
        // attached.
        home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        viewModel = ViewModelProvider(home)[HomeViewModel::class.java]
    }

    /**
     * Waits for a fragment of type F that already has a view, since the fragment manager can hold
     * the fragment before its view exists; the nullable cast lets firstOrNull's null keep the wait
     * going.
     */
    private inline fun <reified F> page(): F = await { home.supportFragmentManager.fragments.firstOrNull { it is F && it.view != null } as F? }

    @Test
    fun connectShowsServerAndStartsTimerThenDisconnectStoresUsage() {
        val vpn = page<VpnFragment>()
        // Starting from the Start state makes the switch click below a connect rather than a
        // disconnect.
        await { viewModel.getState().value?.takeIf { it == ConnectionState.Start } }

        vpn.requireView().findViewById<View>(R.id.vpn_switch).performClick()
        await { viewModel.getState().value?.takeIf { it == ConnectionState.Connected } }
        assertEquals("CONNECTION SECURED", vpn.requireView().findViewById<TextView>(R.id.vpn_status).text.toString())
        assertEquals(CountryFlagInfo.getCountryName(), home.binding.connectionCard.titleTv.text.toString())
        ServerSelectionState.getServerName().value = "Germany" // the card's Start observers are gone once connected
        assertEquals(CountryFlagInfo.getCountryName(), home.binding.connectionCard.titleTv.text.toString())
        // Resets the shared server name so later tests in this process do not see "Germany".
        ServerSelectionState.getServerName().value = null
        // nextStartedService stays null until some service is started, so the await polls until
        // the timer's start is recorded.
        assertEquals("ACTION_START_OR_RESUME_SERVICE", await { shadowOf(app).nextStartedService }.action)

        vpn.requireView().findViewById<View>(R.id.vpn_switch).performClick()
        await { viewModel.getState().value?.takeIf { it == ConnectionState.Start } }
        assertFalse(VpnStatus.isVPNActive())
        // getFlow gives null until the usage is written, so this waits for the disconnect to store
        // the last duration.
        await { runBlocking { viewModel.dataStore.getFlow("user_last_duration").first() } }
    }

    @Test
    fun speedTestShowsFiguresSendsResultAndRatingReachesBackend() {
        // The server is shared by every test in the process, so only entries added after this
        // count belong to this test.
        val before = TestBackend.server.speedTests.size
        home.binding.bottomNav.selectedItemId = R.id.speedTestGoFragment
        page<SpeedTestGoFragment>().binding!!.rlSpeedTestGo.performClick()

        val test = page<SpeedTestFragment>()
        // Matches figures such as "12.34 Mb/s" or "512.00 b/s"; the unit prefix is optional and
        // exactly two decimals are required.
        val figure = Regex("\\d+\\.\\d{2} [KMG]?b/s")
        await { test.binding?.takeIf { figure.matches(it.downloadSpeedText.text) && figure.matches(it.uploadSpeedText.text) } }
        assertTrue(test.binding!!.pingText.text.endsWith(" ms"))
        await { TestBackend.server.speedTests.size.takeIf { it > before } }
        // last() is the result just added; errorStatus false means the app reported a completed
        // test.
        assertFalse(TestBackend.server.speedTests.last().errorStatus)

        await { viewModel.getState().value?.takeIf { it == ConnectionState.Review } }
        val card = home.binding.connectionCard
        card.submitRating.performClick()
        // Submitting with no rating chosen only shows this toast.
        assertEquals("Please select a rating", ShadowToast.getTextOfLatestToast())

        // Without a measure and layout pass the rating list has no child views to click; 2000 by
        // 200 gives room for its items.
        card.rvRating.measure(0, 0)
        card.rvRating.layout(0, 0, 2000, 200)
        // The fourth item is clicked, and the backend is then expected to hold the rating 4.0.
        card.rvRating.getChildAt(3).performClick()
        card.submitRating.performClick()
        assertEquals("Thank you for the rating", ShadowToast.getTextOfLatestToast())
        // Looks for a rating on any stored user, because users from earlier tests also stay in the
        // shared server.
        await { TestBackend.server.users.values.firstNotNullOfOrNull { it.rating }?.takeIf { it == 4.0 } }
    }

    @Test
    fun speedTestWithoutNetworkSaysSo() {
        home.binding.bottomNav.selectedItemId = R.id.speedTestGoFragment
        val go = page<SpeedTestGoFragment>()
        // With a null active network, the connectivity manager reports no connection to the
        // fragment.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        go.binding!!.rlSpeedTestGo.performClick()
        // The toast is read right after the click, with no await, so the test expects the check
        // and the toast to happen within the click itself.
        assertEquals("Please connect to a network", ShadowToast.getTextOfLatestToast())
    }
}
