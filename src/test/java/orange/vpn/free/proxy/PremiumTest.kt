/*
 * Checks the premium screen: how it loads plans, which plan is the default, a purchase that fails
 * and a purchase that is marked as paid. The @Before empties the saved plans and opens the screen
 * once, so it fetches the plans from billing and saves them. The tests then open a new screen and
 * compare it with the plans saved in preferences. Premium is reset after every test because it is
 * shared state.
 */
package orange.vpn.free.proxy

import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.revenuecat.purchases.Purchases
import orange.vpn.free.proxy.ui.component.premium.GetPremiumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import utils.AppPrefs

@RunWith(RobolectricTestRunner::class)
class PremiumTest {

    @Before
    fun freeUserWithPlansFromBilling() {
        AppPrefs.setPremium(false)
        // Default index 1 picks the middle of the three plans, the one the buy tests expect to be
        // "6 Months".
        AppPrefs.setDefaultPlanIndex(1)
        AppPrefs.setPremiumPlans(ArrayList())
        // with no plans the screen fetches them from billing behind a loading dialog
        Robolectric.buildActivity(GetPremiumActivity::class.java).setup()
        // Waits until the three fetched plans are saved, so every test starts with them.
        await { AppPrefs.getPremiumPlans()?.takeIf { it.size == 3 } }
    }

    /** Premium is a static of the app's; no other test runs as a premium user without asking. */
    @After
    fun freeAgain() {
        AppPrefs.setPremium(false)
    }

    private fun signInWithGoogle() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(googleIdToken("bo@example.com", "Bo"), null))
    }

    private fun open() = Robolectric.buildActivity(GetPremiumActivity::class.java).setup().get()

    @Test
    fun plansShownWithDefaultSelected() {
        signInWithGoogle()
        val premium = open()

        assertEquals(3, premium.binding.content.rvPlans.adapter!!.itemCount)
        val plans = AppPrefs.getPremiumPlans()!!
        // Only the plan at the default index is selected, and it is also flagged as the default.
        assertEquals(listOf(false, true, false), plans.map { it.isSelected })
        assertTrue(plans[1].isDefault)
    }

    @Test
    fun buyingAsSignedInFreeUserEndsUnpaid() {
        signInWithGoogle()
        val premium = open()
        // No product is marked as paid, so buying logs a PremiumBought event with status "Purchase
        // Failed" and the selected plan's name. It also hides the progress bar again and leaves
        // the user free.
        premium.binding.content.btnBuy.performClick()

        // loggedEvents holds pairs of an event name and its Bundle. The wait is on the latest
        // PremiumBought event.
        await { FirebaseAnalytics.loggedEvents.lastOrNull { it.first == "PremiumBought" }?.takeIf { it.second.getString("status") == "Purchase Failed" } }
        assertEquals("6 Months", FirebaseAnalytics.loggedEvents.last { it.first == "PremiumBought" }.second.getString("plan_name"))
        assertEquals(View.GONE, premium.binding.progressBar.visibility)
        assertFalse(AppPrefs.isPremium())
    }

    @Test
    fun guestGetsSignInSheet() {
        // For a guest, buy opens the sign-in sheet tagged "Bs_SignIN" instead of purchasing.
        FirebaseAuth.getInstance().signInAnonymously()
        val premium = open()
        premium.binding.content.btnBuy.performClick()
        assertNotNull(await { premium.supportFragmentManager.findFragmentByTag("Bs_SignIN") })
    }

    @Test
    fun paidPurchaseShowsRestartDialog() {
        signInWithGoogle()
        // The six-month product is marked as paid before the screen opens. Buying it then shows
        // the "Restart" dialog and saves premium.
        Purchases.markPaidForTesting("orange_vpn_six_months")
        val premium = open()
        premium.binding.content.btnBuy.performClick()

        assertNotNull(await { premium.supportFragmentManager.findFragmentByTag("Restart") })
        assertTrue(AppPrefs.isPremium())
    }
}
