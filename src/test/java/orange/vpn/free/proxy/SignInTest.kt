/*
 * Covers the sign-in screen in three cases. A guest sign-in reaches home and creates the backend
 * user. A Google sign-in from home goes through the account chooser. A guest attempt with no
 * network does nothing. In the Google test every hand-off is driven by hand: the test sends the
 * IntentSender the screen requested, builds the chooser from the started intent, picks the first
 * account, and passes the chooser's result back with the original request code.
 */
package orange.vpn.free.proxy

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.ViewGroup
import android.widget.ListView
import com.google.android.gms.auth.api.identity.AccountChooserActivity
import com.google.firebase.auth.FirebaseAuth
import orange.vpn.free.proxy.ui.component.home.HomeActivity
import orange.vpn.free.proxy.ui.component.splash.OneTapLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun backend() {
        TestBackend.server
    }

    @Test
    fun guestSignInGoesHomeAndCreatesTheUser() {
        val home = signInAsGuest()

        // signInAsGuest returns the started intent, and its component must be HomeActivity.
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        val user = FirebaseAuth.getInstance().currentUser!!
        assertTrue(user.isAnonymous)
        // The backend keys users by Firebase uid, so guest sign-in must have created this one.
        assertTrue(TestBackend.server.users.containsKey(user.uid))
    }

    @Test
    fun googleSignInFromHomeSignsInAsTheChosenAccountAndReturnsOk() {
        // This is the only Google account the chooser will list.
        shadowOf(AccountManager.get(app)).addAccount(Account("ann@example.com", "com.google"))
        val signIn = Robolectric.buildActivity(
            OneTapLoginActivity::class.java, Intent(app, OneTapLoginActivity::class.java).putExtra("isFromHomeActivity", true)
        ).setup().get()

        signIn.binding.btnGoogleSignIn.performClick()
        // The screen asks to start an IntentSender for a result. The request code recorded here is
        // needed to return that result.
        val request = await { shadowOf(signIn).lastIntentSenderRequest }
        // Sending it starts the chooser, which the next line builds from that started intent.
        request.intentSender.sendIntent(app, 0, null, null, null)
        val chooser = Robolectric.buildActivity(AccountChooserActivity::class.java, startedActivity(AccountChooserActivity::class.java)).setup().get()
        val accounts = chooser.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        accounts.performItemClick(null, 0, 0)
        // Robolectric does not pass results between activities, so the chooser's result code and
        // intent go back to sign-in by hand.
        shadowOf(signIn).callOnActivityResult(request.requestCode, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)

        // Opened from home, sign-in finishes with RESULT_OK and isLoggedIn rather than starting
        // home, and the user is no longer anonymous.
        await { signIn.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)
        assertTrue(shadowOf(signIn).resultIntent.getBooleanExtra("isLoggedIn", false))
        assertEquals("ann@example.com", FirebaseAuth.getInstance().currentUser!!.email)
        assertFalse(FirebaseAuth.getInstance().currentUser!!.isAnonymous)
    }

    @Test
    fun withoutNetworkNothingIsSignedIn() {
        // With no active network, the guest button only shows a toast and nobody is signed in.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val signIn = Robolectric.buildActivity(OneTapLoginActivity::class.java).setup().get()

        signIn.binding.btnGuestSignIn.performClick()

        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}
