/*
 * Checks the server picker: it lists four servers, each with a ping, filters them by the search
 * box, and on a tap opens a backend session on that server and marks it as selected. The @Before
 * signs in as a guest and clears the saved servers and the selected country, so no earlier run's
 * list or active mark can show. rows lays out the RecyclerView by hand, because under Robolectric
 * it has no real size and would otherwise create no child rows.
 */
package orange.vpn.free.proxy

import android.content.Context
import android.view.View
import android.widget.TextView
import orange.vpn.free.proxy.ui.component.location.ChangeLocationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import utils.AppPrefs
import utils.SelectedServer

@RunWith(RobolectricTestRunner::class)
class ChangeLocationTest {
    /**
     * This is the preferences file the app writes; the test reads the new session id from it.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("orange_vpn", Context.MODE_PRIVATE)

    @Before
    fun signedInWithNoServerListYet() {
        TestBackend.server
        signInAsGuest()
        AppPrefs.saveServers(emptyList())
        SelectedServer.instance().value = null
    }

    private fun rows(activity: ChangeLocationActivity): List<View> = activity.binding.rvServers.let { list ->
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listsPingedServersSearchesAndSelects() {
        val activity = Robolectric.buildActivity(ChangeLocationActivity::class.java).setup().get()

        // Waits until there are four rows and every ping text ends in " ms", so no server is still
        // waiting for its ping; listed holds the rows from that layout.
        val listed = await { rows(activity).takeIf { r -> r.size == 4 && r.all { it.text(R.id.ping_tv).endsWith(" ms") } } }
        assertEquals(listOf("Germany", "United States", "France", "Japan"), listed.map { it.text(R.id.country_tv) })

        // "ge" keeps only Germany, so the match ignores case. "zz" matches nothing and shows the
        // empty message.
        activity.binding.searchServer.setText("ge")
        assertEquals(listOf("Germany"), rows(activity).map { it.text(R.id.country_tv) })
        activity.binding.searchServer.setText("zz")
        assertEquals(View.VISIBLE, activity.binding.tvEmpty.visibility)
        assertEquals("No Server found", activity.binding.tvEmpty.text.toString())

        activity.binding.searchServer.setText("")
        // With the search cleared, the third row is France. The backend session stored under the
        // saved id must be on region "par", and the row's active icon must be visible.
        rows(activity)[2].performClick()
        val sessionId = await { prefs.getString("current_session_id", null) }
        assertEquals("par", TestBackend.server.sessions.getValue(sessionId).server.region.code)
        assertEquals("France", SelectedServer.instance().value)
        assertEquals(View.VISIBLE, rows(activity)[2].findViewById<View>(R.id.active_iv).visibility)
    }
}
