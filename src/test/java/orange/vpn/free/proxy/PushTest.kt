/*
 * Delivers push messages straight to the messaging service and checks the notification it posts.
 * It also opens home with the extras a tap would carry. deliver creates the service, hands it a
 * RemoteMessage built from key/value pairs and waits for the posted notification. The reward test
 * follows a push through home's popup to the raised data limit and to the reward stored on the
 * backend.
 */
package orange.vpn.free.proxy

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.calvetec.pushNotifications.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import orange.vpn.free.proxy.ui.component.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import utils.AppPrefs

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun backend() {
        TestBackend.server
    }

    private fun deliver(vararg data: Pair<String, String>): Notification {
        // The pairs become the message's data Bundle.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(bundleOf(*data)))
        // singleOrNull stays null while no notification is posted, and also while more than one is
        // posted, so each test expects exactly one.
        return await { shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.singleOrNull() }
    }

    @Test
    fun styledMessagePostsNotificationWithItsPicture() {
        // The image URL points at TestBackend.server. The assertion on EXTRA_PICTURE shows the
        // service fetched it for the big picture.
        val notification = deliver("style" to "N", "title" to "Free hour", "body" to "Tap to claim", "image" to TestBackend.server.url + "images/offer.png")

        assertEquals("Free hour", notification.extras.getString(Notification.EXTRA_TITLE))
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE))
        // savedIntent is the intent inside the tap's PendingIntent. It marks the push with
        // isFromVpnPush and passes the title on to home.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertTrue(tap.getBooleanExtra("isFromVpnPush", false))
        assertEquals("Free hour", tap.getStringExtra("title"))
    }

    @Test
    fun unknownStyleWithBadImageStillPostsDefaultNotification() {
        // An unknown style and an image that is not a URL must still lead to a plain notification,
        // with no picture and no large icon.
        val notification = deliver("style" to "unknown", "title" to "Hello", "body" to "News", "image" to "not a url")

        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE))
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE))
        assertNull(notification.getLargeIcon())
    }

    @Test
    fun homeFromPushOffersRewardAndClaimRaisesLimit() {
        signInAsGuest()
        AppPrefs.setDataLimit(1_000_000_000.0)
        // The data limit is sent as a string extra, just as push data values are strings.
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)
            .putExtra("isFromVpnPush", true).putExtra("title", "Gift").putExtra("rewardType", "data")
            .putExtra("dataLimit", "250000000")).setup().get()

        val popup = await { home.supportFragmentManager.findFragmentByTag("PushRewardPopUP") as DialogFragment? }
        (popup.dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // 1,000,000,000 + 250,000,000 = 1,250,000,000 once the popup is confirmed. The backend
        // must also record a 250,000,000 reward of type PUSH for the user.
        await { AppPrefs.getDataLimit().takeIf { it == 1_250_000_000.0 } }
        val reward = await { TestBackend.server.users.values.flatMap { it.rewards }.lastOrNull { it.dataBalance == 250_000_000 } }
        assertEquals("PUSH", reward.type)
    }
}
