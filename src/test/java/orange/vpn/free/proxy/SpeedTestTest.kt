/*
 * Builds the speed test view model from the app module's own providers. Its repository points at a
 * local port where nothing listens, so the download fails, and the test checks that the failure
 * still ends the run.
 */
package orange.vpn.free.proxy

import android.app.Application
import java.net.ServerSocket
import orange.vpn.free.proxy.ui.component.speedtest.SpeedTestViewModel
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import repository.VpnRepository
import resource.Resource

/** The speed test's view model, built as the Hilt module builds it: a transfer that fails ends the test. */
@RunWith(RobolectricTestRunner::class)
class SpeedTestTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val dataStore = AppModule.provideDataStore(app)
    private val prefs = AppModule.provideSharedPreferences(app)

    @Test
    fun unreachableServerEndsTestWithError() {
        // ServerSocket(0) gets a free port, and use closes the socket at once, so nothing answers
        // on that port.
        val port = ServerSocket(0).use { it.localPort }
        val vm = SpeedTestViewModel(prefs, VpnRepository(dataStore, "http://127.0.0.1:$port/"), dataStore)
        val download = vm.downloadSpeedTest()
        // finished must turn true even after an error. The download LiveData then holds
        // Resource.Error and hadError is set.
        await { vm.finished.value?.takeIf { it } }

        assertTrue(download.value is Resource.Error)
        assertTrue(vm.hadError)
    }
}
