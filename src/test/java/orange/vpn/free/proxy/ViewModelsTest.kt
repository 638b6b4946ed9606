package orange.vpn.free.proxy

import android.app.Application
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import orange.vpn.free.proxy.ui.component.home.home.VpnViewModel
import orange.vpn.free.proxy.ui.component.splash.SplashViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import repository.VpnRepository
import resource.Resource
import utils.AppPrefs

/** The view models with what the Hilt module provides them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ViewModelsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val dataStore = AppModule.provideDataStore(app)
    private val prefs = AppModule.provideSharedPreferences(app)
    private lateinit var repository: VpnRepository

    @Before
    fun startBackend() {
        // Reading the lazy server starts it once per test process and sets the orange.backend.url
        // property; this happens before the repository is built on the next line.
        TestBackend.server
        repository = AppModule.provideVpnRepository(dataStore)
    }

    @Test
    fun createUserStoresUserIdAndLimits() {
        val vm = SplashViewModel(repository, dataStore, prefs)
        vm.createOrUpdateUser("token-create")
        // readyState turns true after a success and also after the retries give up (see the next
        // test), so this wait does not by itself mean the call succeeded.
        await { vm.readyState.value?.takeIf { it } }

        assertEquals("token-create", runBlocking { dataStore.getFlow("user_id").first() })
        assertEquals(1_000_000_000L, runBlocking { dataStore.getLong("data_limit").first() })
        assertEquals(1_000_000_000.0, AppPrefs.getDataLimit(), 0.0)
        assertEquals(1800, AppPrefs.getDuration())
        assertEquals("token-create", prefs.getString("auth_token", null))
    }

    @Test
    fun createUserRetriesThreeTimesThenGivesUp() {
        // ServerSocket(0) binds a free port and use closes it straight away, so the URL names a
        // port where nothing listens and every request fails to connect.
        val down = VpnRepository(dataStore, "http://127.0.0.1:${java.net.ServerSocket(0).use { it.localPort }}/")
        val vm = SplashViewModel(down, dataStore, prefs)
        vm.createOrUpdateUser("token-down")
        await { vm.readyState.value?.takeIf { it } }

        // 4 is the first attempt plus three retries.
        assertEquals(4, vm.attemptCount)
        assertNull(runBlocking { dataStore.getFlow("user_id").first() })
    }

    @Test
    fun backendErrorReachesCallerAsError() {
        val vm = VpnViewModel(repository, dataStore, prefs, AppModule.provideNetworkConnectivity(app))
        vm.requestRandomCertificate("de")

        // The await returns the first non-Loading value, success or error; the assertions below
        // then decide which it is.
        val state = await { vm.certificateLive.value?.takeIf { it !is Resource.Loading } }
        assertTrue(state is Resource.Error)
        assertEquals(401, state.code)
    }
}
