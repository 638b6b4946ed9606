/*
 * Checks that the settings screen shows the carrier name from TelephonyManager and the battery
 * level and state from the sticky battery broadcast, and that it closes on back.
 */
package orange.vpn.free.proxy

import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.telephony.TelephonyManager
import org.robolectric.RuntimeEnvironment
import orange.vpn.free.proxy.ui.component.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Test
    fun showsCarrierAndBatteryAndBackCloses() {
        val context: Context = RuntimeEnvironment.getApplication()
        // The operator name and the battery state are both set before the activity is built, so
        // they are in place when it starts.
        shadowOf(context.getSystemService(TelephonyManager::class.java)!!).setNetworkOperatorName("Orange FR")
        // Level 42 out of a scale of 100 gives 42%. A sticky broadcast stays available to
        // receivers registered for ACTION_BATTERY_CHANGED after it was sent.
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))

        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

        assertEquals("Orange FR", activity.binding.operatorText.text.toString())
        // startsWith leaves room for further text after the charging state.
        assertTrue(activity.binding.batteryText.text.startsWith("Battery: 42% (charging)"))
        activity.binding.backButton.performClick()
        assertTrue(activity.isFinishing)
    }
}
