/*
 * Shows the VPN server list, lets the user search it and pick a server, with premium-only servers
 * gated by premium and sign-in state. initViews shows the server list cached in AppPrefs at once,
 * or, when nothing is cached, observes HomeViewModel.getServers. On success, ServerPingTask caches
 * and shows the list, pings each server on an IO coroutine, and shows the list again with the
 * latencies that PingLineParser stored. Selecting a server stops any running VPN, saves the server
 * through the view model and publishes it to SelectedServer and ServerSelectionState. Sign-in
 * results come back through loginLauncher and are announced on AppEventBus.
 */
package orange.vpn.free.proxy.ui.component.location

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.calvetec.adutils.AdSdk
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import adapters.ServerAdapter
import dialogs.SignInBottomSheet
import dialogs.SignUpBottomSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import de.blinkt.openvpn.core.VpnStatus
import de.blinkt.openvpn.core.OpenVPNThread
import orange.vpn.free.proxy.databinding.ActivityChangeLocationBinding
import base.BaseActivity
import dagger.hilt.android.AndroidEntryPoint
import o2.e_2
import utils.hide
import utils.onTextChanged
import utils.toPing
import orange.vpn.free.proxy.R
import orange.vpn.free.proxy.data.dto.server.ResponseGetServers
import orange.vpn.free.proxy.ui.component.home.HomeViewModel
import orange.vpn.free.proxy.ui.component.premium.GetPremiumActivity
import orange.vpn.free.proxy.ui.component.settings.SettingsActivity
import utils.AppPrefs
import utils.SelectedServer
import utils.ServerSelectionState
import utils.AppEventBus
import resource.Resource
import models.UpdateEvent
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale

/**
 * initViews assigns homeViewModel, which selectServer and the server fetch both use, so those
 * paths depend on initViews having run first.
 */
@AndroidEntryPoint(BaseActivity::class)
class ChangeLocationActivity : Hilt_ChangeLocationActivity<ActivityChangeLocationBinding>() {

    private lateinit var homeViewModel: HomeViewModel
    private var serverAdapter: ServerAdapter? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Holds the current Firebase user's isAnonymous flag, set in onCreate and after a successful
     * login result, and stays false when no user is signed in. For premium-only servers it decides
     * between the sign-in and sign-up sheets.
     */
    private var loggedIn = false

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started; the sign-in sheet receives this launcher so its result
     * reaches onLoginResult.
     */
    private val loginLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onLoginResult(result) }

    override fun inflateBinding(): ActivityChangeLocationBinding {
        return ActivityChangeLocationBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) loggedIn = user.isAnonymous

        loadNativeAd()
    }

    override fun initViews() {
        homeViewModel = ViewModelProvider(this)[HomeViewModel::class.java]

        if (AppPrefs.isPremium()) {
            binding.fastLl.hide()
            binding.tvRecommended.hide()
        }

        serverAdapter = ServerAdapter(this).apply {
            setOnItemClick { server, position ->
                when {
                    // A null selection is compared as "", so it matches no country with a
                    // non-empty name; with "Germany" selected, tapping "germany" only shows the
                    // toast and nothing is reselected.
                    server.country.name.equals(SelectedServer.instance().value ?: "", ignoreCase = true) ->
                        Toast.makeText(
                            this@ChangeLocationActivity,
                            "Selected server is already active!",
                            Toast.LENGTH_LONG
                        ).show()
                    else -> if (!server.onlyForPremium) selectServer(
                        server,
                        position
                    ) else if (!loggedIn && AppPrefs.isPremium()) selectServer(
                        server,
                        position
                    ) else if (loggedIn) SignInBottomSheet.newInstance(loginLauncher).show(
                        supportFragmentManager,
                        "Bs_SignIn"
                    ) else SignUpBottomSheet.instance().show(supportFragmentManager, "Bs_SignIn")
                }
            }
        }

        binding.rvServers.isNestedScrollingEnabled = false
        binding.rvServers.adapter = serverAdapter

        binding.fastLl.setOnClickListener { onFastServerClick(it) }
        binding.ivBack.setOnClickListener { onBackClick(it) }
        binding.ivSettings.setOnClickListener { onSettingsClick(it) }
        // Queries shorter than two characters restore the full cached list, so typing "g" shows
        // everything and "ge" starts filtering.
        binding.searchServer.onTextChanged { query ->
            if (query.length >= 2) {
                // Matches case-insensitively on substrings of country name, region name or IP; a
                // null cached list makes filtered null, which takes the empty branch.
                val filtered = (AppPrefs.getServers() as ArrayList<ResponseGetServers.Result>?)?.filter {
                    it.country.name.contains(query, true) ||
                            it.region.name.contains(query, true) ||
                            it.region.name.contains(query, true) ||
                            it.serverIp.contains(query, true)
                }
                // Only the message and visibility change here; the adapter keeps whatever list it
                // last received.
                if (filtered.isNullOrEmpty()) {
                    binding.tvEmpty.visibility = View.VISIBLE
                    binding.tvEmpty.text = "No Server found"
                    binding.rvServers.visibility = View.GONE
                } else {
                    updateServers(filtered)
                    binding.tvEmpty.visibility = View.GONE
                    binding.rvServers.visibility = View.VISIBLE
                }
            } else {
                updateServers(AppPrefs.getServers() ?: listOf())
                binding.rvServers.visibility = View.VISIBLE
                binding.tvEmpty.visibility = View.GONE
            }
        }

        // With a cached list, servers are shown without pinging; only a fresh fetch through the
        // view model, observed with this activity's lifecycle, goes through ServerPingTask.
        if (AppPrefs.getServers().isNullOrEmpty()) {
            homeViewModel.getServers().observe(this) { handleServerState(it) }
        } else {
            binding.pbLoading.visibility = View.GONE
            binding.rvServers.visibility = View.VISIBLE
            binding.tvEmpty.visibility = View.GONE

            // Relies on this second read returning the non-empty list found by the check above.
            updateServers(AppPrefs.getServers()!!)
        }
    }

    /**
     * Works on the given list objects in place: pinging writes each server's ping field, and both
     * refreshes submit those same objects.
     */
    inner class ServerPingTask(private val servers: List<ResponseGetServers.Result>) {
        fun run() {
            CoroutineScope(Dispatchers.IO).launch {
                // Show the fetched list first, then ping every server and refresh it with the latencies
                withContext(Dispatchers.Main) { ServerListUpdate(servers).apply() }
                for (server in servers) {
                    val ip = server.serverIp.trim()
                    // Blank IPs are skipped, as are ones starting with "-", which ping would read
                    // as an option.
                    if (ip.isEmpty() || ip.startsWith("-")) continue
                    // Sends one echo request per server, one server after another, so the total
                    // wait grows with the number of servers; reading the output blocks until the
                    // process closes its stream.
                    val process = Runtime.getRuntime().exec(arrayOf("/system/bin/ping", "-c", "1", ip))
                    val reader = BufferedReader(InputStreamReader(process.inputStream))
                    // Only the "rtt" summary line changes the server, so an unreachable host
                    // leaves its ping value as it was.
                    reader.forEachLine { PingLineParser(server).parse(it) }
                }
                // Only ServerListUpdate calls AppPrefs.saveServers, and it runs before any ping is
                // set.
                withContext(Dispatchers.Main) { ServerListApply(servers).apply() }
            }
        }

        /**
         * Refreshes the adapter only, without touching the cache or the loading and empty views.
         */
        inner class ServerListApply(private val list: List<ResponseGetServers.Result>) {
            fun apply() { updateServers(list) }
        }

        /**
         * Caches the fetched list, shows it and switches from the loading view to the list.
         */
        inner class ServerListUpdate(private val list: List<ResponseGetServers.Result>) {
            fun apply() {
                AppPrefs.saveServers(list)
                updateServers(list)
                binding.pbLoading.visibility = View.GONE
                binding.rvServers.visibility = View.VISIBLE
                binding.tvEmpty.visibility = View.GONE
            }
        }
    }

    /**
     * Example line "rtt min/avg/max/mdev = 12.345/15.678/20.001/2.100 ms" yields the matches
     * 12.345, 15.678, 20.001 and 2.100, so index 1 gives 15.678, which is converted by toPing and
     * stored on target.ping. An rtt line with fewer than two decimal numbers makes the [1] lookup
     * throw IndexOutOfBoundsException.
     */
    private class PingLineParser(private val target: ResponseGetServers.Result) {
        fun parse(line: String) {
            if (line.startsWith("rtt ")) {
                // The second number on the "rtt min/avg/max/mdev" line is the average
                val match = Regex("\\d+\\.\\d+").findAll(line).toList()[1]
                val avg = toPing(match.value.toFloat())
                target.ping = avg
            }
        }
    }

    /**
     * Premium users only get a toast, while everyone else is sent to the premium screen.
     */
    private fun onFastServerClick(view: View?) {
        if (AppPrefs.isPremium()) {
            Toast.makeText(this, "Selected super fast server", Toast.LENGTH_SHORT).show()
        } else startActivity(Intent(this, GetPremiumActivity::class.java))
    }

    /**
     * Success asserts that data is non-null and hands it to ServerPingTask, Loading shows only the
     * spinner, and Error hides the list and shows the failure text and a toast.
     */
    private fun handleServerState(state: Resource<List<ResponseGetServers.Result>>) {
        when (state) {
            is Resource.Success -> {
                ServerPingTask(state.data!!).run()
            }
            is Resource.Loading -> {
                binding.pbLoading.visibility = View.VISIBLE
                binding.rvServers.visibility = View.GONE
                binding.tvEmpty.visibility = View.GONE
            }
            is Resource.Error -> {
                binding.pbLoading.visibility = View.GONE
                binding.rvServers.visibility = View.GONE
                binding.tvEmpty.visibility = View.VISIBLE
                binding.tvEmpty.text = "Couldn't fetch server list"
                Toast.makeText(this, "Couldn't fetch server list", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Acts only on RESULT_OK with isLoggedIn set to true; giveLogInReward chooses the toast and
     * the second flag of the posted UpdateEvent, and loggedIn is then read again from the current
     * user.
     */
    private fun onLoginResult(result: ActivityResult?) {
        if (result?.resultCode == RESULT_OK) {
            val data = result.data
            if (data?.getBooleanExtra("isLoggedIn", false) == true) {
                val wantsRewarded = data.getBooleanExtra("giveLogInReward", false)
                if (wantsRewarded) {
                    Toast.makeText(
                        this,
                        "Congratulations. You got rewarded for log in!",
                        Toast.LENGTH_SHORT
                    ).show()
                    AppEventBus.getUpdateEvent().value = UpdateEvent(true, true)
                } else {
                    Toast.makeText(this, "LogIn Successful", Toast.LENGTH_SHORT).show()
                    AppEventBus.getUpdateEvent().value = UpdateEvent(true, false)
                }
                val user = FirebaseAuth.getInstance().currentUser
                if (user != null) loggedIn = user.isAnonymous
            }
        }
    }

    /**
     * Skipped for premium users and when native ads are disabled. The ad is placed into
     * binding.adsLocation with this activity's lifecycle, and the callback's c() override calls
     * super.c() before logging an Ad_campaign event with the ad name and unit id.
     */
    private fun loadNativeAd() {
        if (!AppPrefs.isPremium() && AppPrefs.isNativeAdEnabled()) {
            AdSdk.O(
                layoutInflater,
                this,
                lifecycle,
                "ca-app-pub-0000000000000000/0000000000",
                "home_page_native_ad_unit",
                binding.adsLocation,
                object : e_2() {
                    override fun c() {
                        super.c()
                        firebaseAnalytics.logEvent(
                            "Ad_campaign",
                            bundleOf(
                                "adName" to "Native Ad (ChangeLocationActivity)",
                                "adId" to "ca-app-pub-0000000000000000/0000000000"
                            )
                        )
                    }

                    override fun a() {}
                },
                AdSdk.a_2.a(),
                300,
                0,
                ContextCompat.getColor(this, R.color.NativeAdBackground),
                0,
                null,
                isLoadAndShow = true,
                showLoadingMessage = false,
                isAdManager = AppPrefs.isAdManager,
                timeout = 6000
            )
        }
    }

    /**
     * Marks each server active when its lowercased country name, using Locale.ROOT, equals the
     * lowercased selection; for example, a selection of "Japan" matches "JAPAN". A null selection
     * becomes the text "null" through toString, so no real country is marked. The items are
     * changed in place before the list is submitted.
     */
    private fun updateServers(list: List<ResponseGetServers.Result>) {
        var index = 0
        for (server in list) {
            server.isActive = (
                server.country.name.lowercase(Locale.ROOT) ==
                        SelectedServer.instance().value.toString()
                    .lowercase(Locale.ROOT)
            )
            list[index].isActive = (
                server.country.name.lowercase(Locale.ROOT) ==
                        SelectedServer.instance().value.toString()
                    .lowercase(Locale.ROOT)
            )
            ++index
        }
        // Before initViews creates the adapter, nothing is submitted.
        serverAdapter?.submit(list)
    }

    private fun onSettingsClick(view: View?) {
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    private fun onBackClick(view: View?) {
        finish()
    }

    /**
     * Order: highlight the row, stop a running VPN (any exception is printed and ignored) and
     * clear disconnect_reason, persist through the view model, log analytics, then publish the
     * selection to shared state.
     */
    private fun selectServer(server: ResponseGetServers.Result, position: Int) {
        serverAdapter?.setSelectedIndex(position)
        if (VpnStatus.isVPNActive()) {
            try {
                OpenVPNThread.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            homeViewModel.sharedPref.edit().putString("disconnect_reason", "").apply()
        }
        homeViewModel.saveServer(server)

        firebaseAnalytics.logEvent(
            "Change_country_Server",
            bundleOf(
                "source" to ChangeLocationActivity::class.java.simpleName,
                "country_selected" to server.country.name,
                "ip" to server.serverIp
            )
        )

        // After this, tapping the same country shows the "already active" toast, and updateServers
        // marks this country active.
        SelectedServer.instance().value = server.country.name
        ServerSelectionState.getServerName().value = server.country.name
        ServerSelectionState.getServerFlag().value = server.country.flag
        ServerSelectionState.cityLive().value = server.region.name
        ServerSelectionState.setServerIp(server.serverIp)
        // The index is null when no list is cached and -1 when indexOf does not find the server in
        // it.
        ServerSelectionState.setServerIndex(AppPrefs.getServers()?.indexOf(server))

        Toast.makeText(this, "Selected ${server.region.name} server", Toast.LENGTH_LONG).show()
    }
}
