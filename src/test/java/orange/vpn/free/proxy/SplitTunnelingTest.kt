/*
 * Checks the split tunneling screen against three installed packages. It lists them by label,
 * filters them by search text and saves the checked package names, and a second screen shows those
 * names checked. open advances the main looper 300 ms and waits for the loading view to go,
 * because the app list is filled after start. labels lays out the list by hand to read its rows.
 */
package orange.vpn.free.proxy

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.isGone
import java.time.Duration
import orange.vpn.free.proxy.ui.component.splittunneling.SplitTunnelingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplitTunnelingTest {

    @Before
    fun installApps() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        mapOf("com.example.maps" to "Maps", "com.example.mail" to "Mail", "com.example.notes" to "Notes")
            .forEach { (name, label) ->
                pm.installPackage(PackageInfo().apply {
                    packageName = name
                    // nonLocalizedLabel is what loadLabel returns without looking up resources, so
                    // the screen shows Maps, Mail and Notes.
                    applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = label }
                })
            }
    }

    private fun open(): SplitTunnelingActivity {
        val activity = Robolectric.buildActivity(SplitTunnelingActivity::class.java).setup().get()
        // Runs main-looper tasks due within the next 300 ms of virtual time, then waits for
        // loading to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return await { activity.takeIf { it.binding.loadingView.isGone } }
    }

    private fun labels(activity: SplitTunnelingActivity) = activity.binding.recyclerView.run {
        measure(0, 0)
        layout(0, 0, 1080, 4000)
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.app_name).text.toString() }
    }

    @Test
    fun listsFiltersAndStoresChosenApps() {
        val activity = open()
        // The rows are sorted by label, not in install order.
        assertEquals(listOf("Mail", "Maps", "Notes"), labels(activity))

        // "ma" matches Mail and Maps, giving 2 rows. "notes" matches only Notes, so case is
        // ignored.
        activity.binding.searchInput.setText("ma")
        await { activity.binding.recyclerView.adapter!!.itemCount.takeIf { it == 2 } }
        activity.binding.searchInput.setText("notes")
        await { activity.binding.recyclerView.adapter!!.itemCount.takeIf { it == 1 } }
        assertEquals(listOf("Notes"), labels(activity))
        // Checking Notes saves the choice at once, stored as the bracketed list of package names.
        activity.binding.recyclerView.getChildAt(0).findViewById<CheckBox>(R.id.app_check).performClick()

        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("orange_vpn", Context.MODE_PRIVATE)
        assertEquals("[com.example.notes]", prefs.getString("tunneling_exceptions", null))

        // A second screen reads the saved choice back: only Notes, third in label order, is
        // checked.
        val again = open()
        val checks = labels(again).indices.map {
            again.binding.recyclerView.getChildAt(it).findViewById<CheckBox>(R.id.app_check).isChecked
        }
        assertEquals(listOf(false, false, true), checks)

        // firstButton and secondButton each finish their own screen.
        activity.binding.firstButton.performClick()
        again.binding.secondButton.performClick()
        assertTrue(activity.isFinishing && again.isFinishing)
    }
}
