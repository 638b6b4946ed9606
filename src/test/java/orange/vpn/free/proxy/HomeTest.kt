/*
 * Exercises the home screen under different sign-ins. The drawer header shows the user, the bottom
 * bar moves the pager, logout returns to splash, a login reward raises the data limit, and back on
 * the VPN page asks before exiting. Each test signs in before calling open, so home reads the
 * right user when it starts. open waits for the pager adapter, which later assertions depend on.
 */
package orange.vpn.free.proxy

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.DialogFragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import orange.vpn.free.proxy.ui.component.home.HomeActivity
import orange.vpn.free.proxy.ui.component.home.home.VpnFragment
import orange.vpn.free.proxy.ui.component.splash.OneTapLoginActivity
import orange.vpn.free.proxy.ui.component.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import utils.AppPrefs
import utils.LoginReward

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before
    fun backend() {
        TestBackend.server
    }

    private fun open(intent: Intent = Intent()): HomeActivity {
        // Sets HomeActivity as the target even when a test passes in an intent that carries only
        // extras.
        intent.setClassName("orange.vpn.free.proxy", HomeActivity::class.java.name)
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        await { home.binding.viewPager.adapter }
        return home
    }

    private fun signInWithGoogle() {
        // The credential wraps a token made by googleIdToken from an email and a display name,
        // which the drawer header is expected to show.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(googleIdToken("ann@example.com", "Ann Lee"), null))
    }

    @Test
    fun opensOnVpnPageWithUserAndSwitchesToSpeedTest() {
        signInWithGoogle()
        val home = open()

        assertEquals("Ann Lee", home.binding.navHeader.nameTv.text.toString())
        assertEquals("ann@example.com", home.binding.navHeader.emailTv.text.toString())
        // Page 0 is the VPN page, and its fragment must be attached.
        assertEquals(0, home.binding.viewPager.currentItem)
        assertTrue(home.supportFragmentManager.fragments.any { it is VpnFragment })

        // Selecting the speed test item moves the pager to page 1. The test awaits the move
        // instead of asserting it right away.
        home.binding.bottomNav.selectedItemId = R.id.speedTestGoFragment
        await { home.binding.viewPager.currentItem.takeIf { it == 1 } }
    }

    @Test
    fun guestLoginButtonOpensSignIn() {
        FirebaseAuth.getInstance().signInAnonymously()
        val home = open()
        // An anonymous user is shown in the header as "Anonymous".
        assertEquals("Anonymous", home.binding.navHeader.nameTv.text.toString())

        home.binding.navHeader.loginButton.performClick()
        val signIn = startedActivity(OneTapLoginActivity::class.java)
        // The login button starts sign-in with isFromHomeActivity set.
        assertTrue(signIn.getBooleanExtra("isFromHomeActivity", false))
    }

    @Test
    fun confirmedLogoutSignsOutAndReturnsToSplash() {
        signInWithGoogle()
        val home = open()
        home.binding.logout.performClick()
        // Logout asks for confirmation first. Only the positive button signs the user out and
        // starts splash with isAfterLogOut.
        await { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val next = startedActivity(SplashActivity::class.java)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(next.getBooleanExtra("isAfterLogOut", false))
    }

    @Test
    fun loginRewardOfTypeDataRaisesDataLimit() {
        signInWithGoogle()
        LoginReward.type = "data"
        LoginReward.data = 500_000_000
        AppPrefs.setDataLimit(1_000_000_000.0)
        AppPrefs.setLoginRewardAvailable(true)

        open(Intent().putExtra("giveLogInReward", true))

        // 1,000,000,000 + 500,000,000 = 1,500,000,000: with type "data", the reward adds
        // LoginReward.data to the saved limit. The availability flag is then cleared, so the
        // reward cannot be granted twice.
        await { AppPrefs.getDataLimit().takeIf { it == 1_500_000_000.0 } }
        assertTrue(!AppPrefs.isLoginRewardAvailable())
    }

    @Test
    fun backOnVpnPageAsksToExit() {
        FirebaseAuth.getInstance().signInAnonymously()
        val home = open()
        home.onBackPressed()
        // Back on the VPN page shows a DialogFragment tagged "Exit_Dialog". Confirming it finishes
        // home.
        val exit = await { home.supportFragmentManager.findFragmentByTag("Exit_Dialog") as DialogFragment? }
        (exit.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { home.isFinishing.takeIf { it } }
    }
}
