package orange.vpn.free.proxy

import android.app.Application
import java.net.ServerSocket
import orange.vpn.free.proxy.ui.component.speedtest.SpeedTestViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import repository.VpnRepository
import resource.Resource

/** The speed test's view model, built as the Hilt module builds it, against the backend stand-in's transfers. */
@RunWith(RobolectricTestRunner::class)
class SpeedTestTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val dataStore = AppModule.provideDataStore(app)
    private val prefs = AppModule.provideSharedPreferences(app)
    private val figure = Regex("\\d+\\.\\d\\d [KMG]?b/s")

    @Test
    fun downloadThenUploadAreMeasuredAndSent() {
        TestBackend.server
        val vm = SpeedTestViewModel(prefs, AppModule.provideVpnRepository(dataStore), dataStore)
        vm.downloadSpeedTest()
        val download = await(30_000) { vm.downloadSpeed.value }.toString()
        val upload = vm.uploadSpeedTest()
        val uploaded = await(30_000) { vm.finalResult.value }.getContentIfNotHandled().toString()

        assertEquals(true, vm.finished.value)
        assertTrue(download, download.matches(figure))
        assertTrue(uploaded, uploaded.matches(figure))
        assertTrue((upload.value as Resource.Success).data.toString().matches(figure))
        val sent = await { TestBackend.server.speedTests.lastOrNull() }
        assertFalse(sent.errorStatus)
        assertEquals(vm.downloadRate, sent.download.toDouble(), 0.0)
        assertEquals(vm.uploadRate, sent.upload.toDouble(), 0.0)
    }

    @Test
    fun unreachableServerEndsTestWithError() {
        val port = ServerSocket(0).use { it.localPort }
        val vm = SpeedTestViewModel(prefs, VpnRepository(dataStore, "http://127.0.0.1:$port/"), dataStore)
        val download = vm.downloadSpeedTest()
        await { vm.finished.value?.takeIf { it } }

        assertTrue(download.value is Resource.Error)
        assertTrue(vm.hadError)
    }
}
