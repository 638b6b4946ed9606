/*
 * Covers the splash screen's routing and its remote config. On a first start it shows the terms,
 * and accepting them starts sign-in. Once a user is signed in, a second splash starts home and
 * finishes itself. The config test resets LoginReward.showReward and waits for the splash screen's
 * fetch to set it again, then reads the other values the same fetch writes.
 */
package orange.vpn.free.proxy

import com.google.firebase.auth.FirebaseAuth
import orange.vpn.free.proxy.ui.component.home.HomeActivity
import orange.vpn.free.proxy.ui.component.splash.OneTapLoginActivity
import orange.vpn.free.proxy.ui.component.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import utils.AppPrefs
import utils.LoginReward

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun backend() {
        TestBackend.server
    }

    @Test
    fun firstStartShowsTermsAndAcceptLeadsToSignInThenSignedInStartGoesHome() {
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        await { first.binding.layoutTerms.takeIf { it.isShown } }
        first.binding.btnAccept.performClick()
        startedActivity(OneTapLoginActivity::class.java)
        // With a user signed in, the next splash goes straight to home.
        FirebaseAuth.getInstance().signInAnonymously()

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        startedActivity(HomeActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun remoteConfigLandsWhereScreensReadIt() {
        // Reset first, so the await below can pass only after the fetched config sets the flag.
        LoginReward.showReward = false
        Robolectric.buildActivity(SplashActivity::class.java).setup()

        await { LoginReward.showReward.takeIf { it } }
        // The other fields come from the same fetch, so they are checked only after showReward
        // turns true.
        assertEquals(1024L, LoginReward.data)
        // RewardConfig2 reads LoginReward.type, so this shows that home and sign-in see the
        // fetched type.
        assertEquals("dataAndDuration", utils.RewardConfig2.getRewardType())
        assertEquals(1, AppPrefs.getDefaultPlanIndex())
        assertTrue(AppPrefs.isPingRequired)
    }
}
