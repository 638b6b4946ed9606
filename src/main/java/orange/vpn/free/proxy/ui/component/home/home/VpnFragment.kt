/*
 * Runs home's VPN page: a switch tap stops an active tunnel or starts a connection, which first
 * checks time and data left (offering a reward ad when either is used up), then connects with the
 * stored certificate or fetches a random one. VpnStatus callbacks are moved to the UI thread and
 * drive the session fields: onConnected resets them and starts the timer, onDisconnected turns
 * them into a saved usage record. Home's shared view model holds the connection state and the
 * timer task; this fragment's own view model fetches usage and certificates. Listeners and the
 * timer are tied to the view: added in onViewCreated, removed in onDestroyView.
 */
package orange.vpn.free.proxy.ui.component.home.home

import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.calvetec.adutils.AdSdk
import dagger.hilt.android.AndroidEntryPoint
import de.blinkt.openvpn.OpenVpnApi
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.OpenVPNThread
import de.blinkt.openvpn.core.VpnStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import orange.vpn.free.proxy.R
import orange.vpn.free.proxy.databinding.FragmentVpnBinding
import orange.vpn.free.proxy.service.TimerService
import orange.vpn.free.proxy.ui.component.home.HomeViewModel
import orange.vpn.free.proxy.ui.custom.CustomSwitch
import resource.Resource
import utils.AppPrefs
import utils.CountryFlagInfo
import utils.RewardType
import utils.UsageType
import utils.VpnEvents

/** Home's VPN page: the connect switch, the time left and the data used. */
@AndroidEntryPoint(Fragment::class)
class VpnFragment : Hilt_VpnFragment() {
    /**
     * Computed once, on first use, and shared by the store and factory providers below.
     */
    private val owner = lazy(LazyThreadSafetyMode.NONE) { ViewModelStoreOwnerProvider(FragmentProvider(this)).invoke() }
    /**
     * Created lazily on first access, in the store of the owner resolved above.
     */
    internal val viewModel: VpnViewModel by ViewModelLazy(
        VpnViewModel::class, ViewModelStoreProvider(owner), ViewModelFactoryProvider(this, owner), CreationExtrasProvider(null, owner)
    )
    /**
     * Shared with the hosting activity, so state and timer seen here are the same ones home uses.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()

    /** Set by the reward launch block before the reward ad is requested. */
    internal var userId: String? = null
    internal var rewardType: RewardType? = null
    internal var usageType: UsageType? = null

    private var binding: FragmentVpnBinding? = null
    private var awaitingCertificate = false
    private var sessionUp = false
    private var sessionStart = 0L
    private var sessionBytesIn = 0L
    private var sessionBytesOut = 0L
    private var dataUsedUp = false

    /**
     * VpnStatus may call back off the main thread; the update is posted to the UI thread, and
     * dropped when the fragment has no activity.
     */
    private val stateListener = VpnStatus.StateListener { _, message, level ->
        activity?.runOnUiThread { onTunnelState(level, message) }
    }
    private val byteCountListener = VpnStatus.ByteCountListener { byteIn, byteOut ->
        activity?.runOnUiThread { onByteCount(byteIn, byteOut) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentVpnBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Safe here because onCreateView has just set it and onDestroyView has not yet cleared it.
        val b = binding!!
        b.connectSwitch.findViewById<View>(R.id.vpn_switch).setOnClickListener { onSwitchTapped() }
        // Both sources write the same text, so whichever posts last is shown.
        TimerService.timeText.observe(viewLifecycleOwner) { b.remainingTimeTv.text = "Time left: $it" }
        homeViewModel.durationTextLive.observe(viewLifecycleOwner) { b.remainingTimeTv.text = "Time left: $it" }
        // Only shown while a session is up; otherwise the last-session text stays.
        homeViewModel.durationText.observe(viewLifecycleOwner) {
            if (sessionUp) b.lastSessionTv.text = "Connected for $it"
        }
        // The entries are duration, received and sent, in that order, as showLastSession takes
        // them; skipped during a live session or when nothing is stored.
        homeViewModel.getServerUsage().observe(viewLifecycleOwner) { usage ->
            if (!sessionUp && usage[0] != null) showLastSession(usage[0], usage[1], usage[2])
        }
        // Either value changing redraws the usage line and bar from both.
        viewModel.usagePercentLive.observe(viewLifecycleOwner) { showUsage() }
        viewModel.usageBytesLive.observe(viewLifecycleOwner) { showUsage() }
        // Home posts these once the user's limits are loaded or a reward has changed them
        homeViewModel.isConnecting.observe(viewLifecycleOwner) { if (it) viewModel.fetchUsage() }
        // Only true values refresh usage; false ones are ignored.
        homeViewModel.isConnected.observe(viewLifecycleOwner) { if (it) viewModel.fetchUsage() }
        // Every result is passed on, but onCertificate drops those nobody asked for.
        viewModel.certificateLive.observe(viewLifecycleOwner) { onCertificate(it) }
        // A one-shot connect request: the flag is reset first so it is not acted on twice, and any
        // active tunnel is stopped before reconnecting.
        VpnEvents.connected.observe(viewLifecycleOwner) { connected ->
            if (connected == true) {
                VpnEvents.connected.value = false
                if (VpnStatus.isVPNActive()) OpenVPNThread.stop()
                startConnection()
            }
        }
        // Loads usage as soon as the view exists, before any limit event arrives.
        viewModel.fetchUsage()
        // sessionUp is a fragment field and outlives the view, so a view recreated mid-session
        // restarts the timer removed in onDestroyView.
        if (sessionUp) homeViewModel.mainHandler.post(homeViewModel.timerTask)
        // Added here and removed in onDestroyView, matching the view's lifetime.
        VpnStatus.addStateListener(stateListener)
        VpnStatus.addByteCountListener(byteCountListener)
    }

    override fun onDestroyView() {
        VpnStatus.removeStateListener(stateListener)
        VpnStatus.removeByteCountListener(byteCountListener)
        homeViewModel.mainHandler.removeCallbacks(homeViewModel.timerTask)
        // Cleared so later callbacks, which use binding?, touch no dead views.
        binding = null
        super.onDestroyView()
    }

    private fun onSwitchTapped() {
        if (VpnStatus.isVPNActive()) {
            OpenVPNThread.stop()
        } else {
            startConnection()
        }
    }

    /** Connects with the saved certificate, a random server's when none is saved; with nothing left, offers a reward. */
    private fun startConnection() {
        // 0 means no data cap, which skips the data check below.
        val limit = AppPrefs.getDataLimit()
        // Time is checked before data; for example with 120 s left, a 500 MB limit and 500 MB
        // used, the data reward is offered.
        when {
            AppPrefs.getDuration() <= 0 -> startReward(RewardType.DURATION, UsageType.DURATION)
            limit > 0 && (viewModel.usageBytesLive.value ?: 0L) >= limit -> startReward(RewardType.DATA, UsageType.DATA)
            else -> viewLifecycleOwner.lifecycleScope.launch {
                showConnecting()
                // Reads the stored certificate once rather than watching it.
                val config = viewModel.dataStore.getFlow("server_certificate").first()
                if (config.isNullOrEmpty()) {
                    // Set before the request so the reply, when it reaches certificateLive, is
                    // handled by onCertificate.
                    awaitingCertificate = true
                    // The country is taken from the first locale of the current configuration.
                    viewModel.requestRandomCertificate(resources.configuration.locales[0].country)
                } else {
                    connect(config)
                }
            }
        }
    }

    private fun onCertificate(result: Resource<*>) {
        // Skips results nobody is waiting for, such as the last value replayed to a new observer.
        if (!awaitingCertificate) return
        when (result) {
            is Resource.Loading -> {}
            is Resource.Success -> {
                awaitingCertificate = false
                // Read from the LiveData's current value; !! throws if it holds no data.
                val certificate = viewModel.certificateLive.value!!.data!!
                viewModel.saveCertificate(certificate)
                // The certificate's Base64 field decodes to the connection config text passed to
                // connect.
                val config = String(Base64.decode(certificate.certificateBase64, Base64.DEFAULT), Charsets.UTF_8)
                viewLifecycleOwner.lifecycleScope.launch {
                    // The session is started once the certificate's session id is stored
                    viewModel.dataStore.getFlow("current_session_id").first { it == certificate.id }
                    connect(config)
                }
            }
            is Resource.Error -> {
                awaitingCertificate = false
                // Marks the switch and home state as failed, leaving the user disconnected.
                binding?.connectSwitch?.state = CustomSwitch.SwitchState.ERROR
                homeViewModel.getState().value = HomeViewModel.ConnectionState.Error
                Toast.makeText(requireContext(), "Couldn't get a server, please try again", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun connect(config: String) {
        // The view model is told before the tunnel is started.
        viewModel.initiateConnection()
        // The country name becomes the profile name the VPN engine shows.
        OpenVpnApi.startVpn(requireContext(), config, CountryFlagInfo.getCountryName(), null, null)
    }

    private fun showConnecting() {
        binding?.connectSwitch?.state = CustomSwitch.SwitchState.CONNECTING
        homeViewModel.getState().value = HomeViewModel.ConnectionState.Connecting
    }

    private fun onTunnelState(level: ConnectionStatus, message: String) {
        // The switch sees every level, including those that change nothing else here.
        binding?.connectSwitch?.listener?.onVpnStateChanged(level, message)
        when (level) {
            ConnectionStatus.LEVEL_START -> homeViewModel.getState().value = HomeViewModel.ConnectionState.Connecting
            // Only the first LEVEL_CONNECTED starts a session; repeats while up are ignored.
            ConnectionStatus.LEVEL_CONNECTED -> if (!sessionUp) onConnected()
            ConnectionStatus.LEVEL_NOTCONNECTED -> {
                // Ends the session only if one was up, so a disconnect before connecting stores no
                // usage.
                if (sessionUp) onDisconnected()
                // A Review state set elsewhere is kept rather than replaced by Start.
                if (homeViewModel.getState().value != HomeViewModel.ConnectionState.Review) {
                    homeViewModel.getState().value = HomeViewModel.ConnectionState.Start
                }
            }
            ConnectionStatus.LEVEL_NONETWORK -> homeViewModel.getState().value = HomeViewModel.ConnectionState.Error
        }
    }

    private fun onConnected() {
        sessionUp = true
        // Later subtracted from System.currentTimeMillis() to get the session length.
        sessionStart = OpenVPNService.connectTime
        // Byte counters restart at 0 for each new session.
        sessionBytesIn = 0L
        sessionBytesOut = 0L
        dataUsedUp = false
        homeViewModel.getState().value = HomeViewModel.ConnectionState.Connected
        viewModel.saveConnectedServer()
        timerService("ACTION_START_OR_RESUME_SERVICE")
        // Removed before posting so only one timer task is queued.
        homeViewModel.mainHandler.removeCallbacks(homeViewModel.timerTask)
        homeViewModel.mainHandler.post(homeViewModel.timerTask)
    }

    /** The tunnel went down (tapped off, time or data used up): the session's usage is stored. */
    private fun onDisconnected() {
        sessionUp = false
        // Timer and timer service stop first, so the duration read below no longer changes.
        homeViewModel.mainHandler.removeCallbacks(homeViewModel.timerTask)
        timerService("ACTION_STOP_SERVICE")
        val context = requireContext()
        // Falls back to zero time when no duration was ever posted.
        val duration = homeViewModel.durationText.value ?: "00:00:00"
        // Formatted for display, for example 1_500_000 bytes as about "1.5 MB".
        val byteIn = Formatter.formatShortFileSize(context, sessionBytesIn)
        val byteOut = Formatter.formatShortFileSize(context, sessionBytesOut)
        val bundle = Bundle().apply {
            putString("duration", duration)
            putString("byteIn", byteIn)
            putString("byteOut", byteOut)
            // The raw total, kept alongside the formatted strings for limit accounting.
            putLong("usedBytes", sessionBytesIn + sessionBytesOut)
            // Whole seconds, truncated: 90_500 ms gives 90.
            putLong("durationInSeconds", (System.currentTimeMillis() - sessionStart) / 1000)
        }
        // dataUsedUp tells whether this session ended by reaching the data limit.
        viewModel.saveUsage(bundle, dataUsedUp)
        // With no time left, the time usage is also saved as fully used.
        if (AppPrefs.getDuration() <= 0) viewModel.saveDurationUsage100()
        viewModel.removeServerInfo()
        showLastSession(duration, byteIn, byteOut)
    }

    private fun onByteCount(byteIn: Long, byteOut: Long) {
        // Counts arriving outside a session are ignored.
        if (!sessionUp) return
        // The counts replace the stored ones rather than adding to them, so they are taken as
        // session totals.
        sessionBytesIn = byteIn
        sessionBytesOut = byteOut
        showUsage()
        val limit = AppPrefs.getDataLimit()
        // For example 400 MB stored plus 100 MB this session reaches a 500 MB limit; dataUsedUp
        // stops it saving and stopping again while the tunnel closes.
        if (limit > 0 && !dataUsedUp && usedBytes() >= limit) {
            dataUsedUp = true
            viewModel.saveUsage100()
            OpenVPNThread.stop()
        }
    }

    /** The stored usage plus the running session's. */
    private fun usedBytes(): Long =
        (viewModel.usageBytesLive.value ?: 0L) + if (sessionUp) sessionBytesIn + sessionBytesOut else 0L

    private fun showUsage() {
        // Nothing to draw once the view is gone.
        val b = binding ?: return
        val limit = AppPrefs.getDataLimit()
        val used = usedBytes()
        // During a session with a cap the percent is live, e.g. 250 MB of 500 MB gives 50;
        // otherwise the stored percent is used.
        val percent = if (sessionUp && limit > 0) (used * 100 / limit).toInt() else (viewModel.usagePercentLive.value ?: 0L).toInt()
        b.dataUsageTv.text = "Data used: ${Formatter.formatShortFileSize(requireContext(), used)} of " +
            Formatter.formatShortFileSize(requireContext(), limit.toLong())
        // Clamped to the bar's range, so 105 shows as 100 and a negative value as 0.
        b.dataUsageProgress.progress = percent.coerceIn(0, 100)
    }

    private fun showLastSession(duration: String?, byteIn: String?, byteOut: String?) {
        binding?.lastSessionTv?.text = "Last session: $duration, received $byteIn, sent $byteOut"
    }

    /**
     * TimerService decides what the action string does.
     */
    private fun timerService(action: String) {
        val context = requireContext()
        context.startService(Intent(context, TimerService::class.java).setAction(action))
    }

    private fun startReward(reward: RewardType, usage: UsageType) {
        // The switch goes back to its start look before the reward flow runs.
        binding?.connectSwitch?.state = CustomSwitch.SwitchState.START
        // Runs in the view's lifecycle scope, so it is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(block = ConnectVpnSuspend(this, reward, usage))
    }

    /** Shows a rewarded ad for more time or data; without one the user is told and stays disconnected. */
    internal fun startRewardAd() {
        // Does nothing when the fragment is detached.
        val activity = activity ?: return
        // userId must be set before this call; the trailing block tells the user and puts the
        // switch and home state back to Start.
        AdSdk.loadRewardedAd(activity, "ca-app-pub-0000000000000000/0000000003", userId) {
            Toast.makeText(activity, "No reward ad available right now, please try again later", Toast.LENGTH_SHORT).show()
            binding?.connectSwitch?.state = CustomSwitch.SwitchState.START
            homeViewModel.getState().value = HomeViewModel.ConnectionState.Start
        }
    }

    companion object {
        /**
         * Takes no arguments, so nothing has to be restored on recreation.
         */
        fun newInstance(): VpnFragment = VpnFragment()
    }
}
