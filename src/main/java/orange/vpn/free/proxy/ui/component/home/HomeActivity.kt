/*
 * Runs the home screen of a VPN client: a two-page ViewPager2 (VPN page and speed-test page)
 * switched only by the bottom navigation, a navigation drawer, and a connection card redrawn for
 * each HomeViewModel.ConnectionState. Launch extras decide whether fetchUserInfo grants a login
 * reward; fetchUserInfo then fills the drawer header from the current Firebase user and starts the
 * permission or battery prompts. observeViewModel connects the auth listener, the update event bus
 * and the connection state to their handlers. The fragments list, the premiumClickCount tap guard
 * and stateObservers are shared between several handlers. A coroutine forces a Firebase ID token
 * refresh every ten minutes until onDestroy cancels it.
 */
package orange.vpn.free.proxy.ui.component.home

import adapters.RatingAdapter
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import callbacks.PushRewardCallback
import callbacks.RatingSelectListener
import com.calvetec.adutils.AdSdk
import com.bumptech.glide.Glide
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import utils.AppEventBus
import utils.AppPrefs
import utils.CountryFlagInfo
import utils.RewardConfig2
import utils.ServerSelectionState
import dagger.hilt.android.AndroidEntryPoint
import de.blinkt.openvpn.core.VpnStatus
import dialogs.ConnectionDetailsSheet
import dialogs.ExitDialog
import dialogs.ExitListener
import dialogs.PushRewardDialog
import dialogs.RateUsDialog
import dialogs.SelectServerListener
import dialogs.SelectServerSheet
import dialogs.SignInBottomSheet
import java.io.BufferedReader
import java.io.InputStreamReader
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import models.RatingOption
import models.UpdateEvent
import o2.g_2
import orange.vpn.free.proxy.R
import orange.vpn.free.proxy.data.dto.server.ResponseGetServers
import orange.vpn.free.proxy.databinding.ActivityHomeBinding
import orange.vpn.free.proxy.ui.component.faq.FaqActivity
import orange.vpn.free.proxy.ui.component.home.home.VpnFragment
import orange.vpn.free.proxy.ui.component.location.ChangeLocationActivity
import orange.vpn.free.proxy.ui.component.premium.GetPremiumActivity
import orange.vpn.free.proxy.ui.component.speedtest.SpeedTestFragment
import orange.vpn.free.proxy.ui.component.speedtest.SpeedTestGoFragment
import orange.vpn.free.proxy.ui.component.splash.OneTapLoginActivity
import orange.vpn.free.proxy.ui.component.splash.SplashActivity
import orange.vpn.free.proxy.ui.component.splittunneling.SplitTunnelingActivity
import resource.Resource
import storage.ThemePrefs
import utils.BatteryUtils
import utils.hide
import utils.show
import utils.toPing
import base.BaseActivity

@AndroidEntryPoint(BaseActivity::class)
class HomeActivity : Hilt_HomeActivity<ActivityHomeBinding>(), g_2 {

    /**
     * Assigned only in inflateBinding; any read before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: HomeViewModel

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. The same launcher is handed to SignInBottomSheet, so that
     * sheet's result also arrives here.
     */
    private val loginLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A RESULT_OK with no data intent ends the callback with no change to the screen.
            val data: Intent = result.data ?: return@registerForActivityResult
            if (data.getBooleanExtra("isLoggedIn", false)) {
                // Picks a certificate only while no tunnel is up, so an active connection keeps
                // the one it already uses.
                if (!VpnStatus.isVPNActive()) viewModel.getRandomCertificate("in")
                // With the reward flag, fetchUserInfo(true) runs handleLogInReward; without it,
                // the duration is reloaded from the data store.
                if (data.getBooleanExtra("giveLogInReward", false)) {
                    fetchUserInfo(true)
                    Toast.makeText(this, "Congratulations. Reward Added!", Toast.LENGTH_SHORT).show()
                } else {
                    fetchUserInfo(false)
                    Toast.makeText(this, "LogIn Successful", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Set in onCreate inside binding.run; the premium click handlers that log events depend on
     * that having run.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    @Inject
    lateinit var preferences: SharedPreferences
    /**
     * Set in onCreate and placed at index 0 of fragments.
     */
    private var vpnFragment: VpnFragment? = null

    /**
     * Page 1 at start; onBackPressed builds fresh instances of it when leaving the results page.
     */
    private var speedTestGoFragment: SpeedTestGoFragment? = null
    /**
     * Created up front but only placed in fragments when a SpeedTestGoFragment calls onAction.
     */
    private var speedTestFragment: SpeedTestFragment? = null
    /**
     * Tap guard using post-increment: the first tap sees 0 and acts, later taps see 1 or more and
     * are ignored until a 500 ms reset. Example: tap at 0 ms runs, tap at 200 ms is dropped,
     * counter reset at 500 ms. The toolbar premium icon and the connected card's server button
     * share this field, so a tap on one also blocks the other for that window.
     */
    private var premiumClickCount = 0
    /**
     * Holds the token loop from startRefreshTokenJob so onDestroy can cancel it.
     */
    private var refreshJob: Job? = null
    /**
     * Added in observeViewModel and removed in onDestroy; every auth change forces a token
     * refresh.
     */
    private val authStateListener = FirebaseAuth.AuthStateListener { onAuthChanged(it) }

    /**
     * A grant does nothing more; a denial offers a Snackbar whose action opens this app's settings
     * page.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (!isGranted) {
            try {
                // Snackbar.make throws when it finds no suitable parent view; the catch only
                // prints the trace.
                Snackbar.make(
                    binding.root,
                    "Please grant Notification permission from App Settings",
                    Snackbar.LENGTH_LONG
                ).setAction("Settings") {
                    openAppSettings()
                }.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Keeps the pager in step with the bottom navigation: page 1 for the speed test, page 0 for
     * the VPN. Any other id still returns true, which marks the item selected without changing the
     * page.
     */
    private val bottomNavListener = NavigationBarView.OnItemSelectedListener { item ->
        when (item.itemId) {
            R.id.speedTestGoFragment -> {
                // INVISIBLE, not GONE, so the status area keeps its space and the layout does not
                // jump between tabs.
                binding.connectionCard.statusContainer.visibility = View.INVISIBLE
                // smoothScroll false jumps straight to the page without animating across.
                binding.viewPager.setCurrentItem(1, false)
            }
            R.id.vpnFragment -> {
                binding.connectionCard.statusContainer.visibility = View.VISIBLE
                binding.viewPager.setCurrentItem(0, false)
            }
        }
        true
    }

    /**
     * Starts the splash screen as a new task, finishes this activity, then exits the process, so
     * the splash screen comes up in a fresh process.
     */
    fun restartApp(context: Context) {
        val intent = Intent(context, SplashActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        if (context is Activity) {
            context.finish()
        }
        // Ends the whole process at once; code after this call does not run.
        Runtime.getRuntime().exit(0)
    }

    /**
     * Opens the premium screen at most once per 500 ms window using the shared premiumClickCount
     * guard.
     */
    private fun onPremiumToolbarClick() {
        if (premiumClickCount++ == 0) {
            firebaseAnalytics.logEvent("Premium_click", bundleOf("Screen_name" to "Home Toolbar"))
            startActivity(Intent(this, GetPremiumActivity::class.java))
            // Posted on the main looper so the reset runs on the UI thread, in order with later
            // clicks.
            Handler(Looper.getMainLooper()).postDelayed({
                resetPremiumClickGuard()
            }, 500)
        }
    }

    /**
     * Clears the same counter that resetConnectClickGuard clears.
     */
    private fun resetPremiumClickGuard() {
        premiumClickCount = 0
    }

    private fun openDrawer() {
        binding.drawerLayout.openDrawer(GravityCompat.START)
    }

    /**
     * Closes the drawer and simulates a tap on the speed-test tab, so bottomNavListener does the
     * paging and hides the status area as for a real tap.
     */
    private fun onSpeedTestClicked() {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        binding.bottomNav.findViewById<View>(R.id.speedTestGoFragment).performClick()
    }

    /**
     * isDark is the value read once in onCreate. OK stores the opposite theme and restarts the
     * app; Cancel changes nothing.
     */
    private fun showThemeDialog(isDark: Boolean) {
        AlertDialog.Builder(this)
            .setTitle("Switch Theme")
            .setMessage("Application will restart to bring theme change in effect.")
            .setPositiveButton("Ok") { _, _ ->
                ThemePrefs.putBoolean("is_dark_mode", !isDark)
                restartApp(this)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Starts true and is set only by fetchUserInfo when a Firebase user exists; with no user it
     * keeps its previous value.
     */
    private var isAnonymous: Boolean = true

    /**
     * Acts only for anonymous users; a signed-in user tapping the header button gets no response.
     */
    private fun onLoginClicked() {
        if (isAnonymous) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            val i = Intent(this, OneTapLoginActivity::class.java)
            // The extra lets the login screen know it was opened from home and should return a
            // result.
            i.putExtra("isFromHomeActivity", true)
            loginLauncher.launch(i)
        }
    }

    /**
     * Backing list for the pager: index 0 is always the VPN page, index 1 is either
     * SpeedTestGoFragment or SpeedTestFragment. Entries are replaced in place and then
     * notifyDataSetChanged is called.
     */
    private val fragments = ArrayList<Fragment>()

    /**
     * Stable ids come from each fragment instance's hashCode, so replacing fragments[1] with
     * another object gives a new id. containsItem then reports the old id as gone, and ViewPager2
     * drops that fragment and calls createFragment again. With the default position-based ids,
     * notifyDataSetChanged would keep showing the old page.
     */
    class HomeFragmentAdapter(
        fa: FragmentActivity,
        private val fragmentList: ArrayList<Fragment>
    ) : FragmentStateAdapter(fa) {

        // Fixed at 2, matching the two entries onCreate adds; the list must hold both before the
        // pager asks for pages.
        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment = fragmentList[position]

        // Example: after the swap, the id changes from the go fragment's hash to the results
        // fragment's hash, which triggers replacement.
        override fun getItemId(position: Int): Long =
            fragmentList[position].hashCode().toLong()

        override fun containsItem(itemId: Long): Boolean =
            fragmentList.any { it.hashCode().toLong() == itemId }
    }

    /**
     * Creates the activity-scoped view model together with the binding, so both exist from the
     * same point on.
     */
    override fun inflateBinding(): ActivityHomeBinding {
        viewModel = ViewModelProvider(this)[HomeViewModel::class.java]
        return ActivityHomeBinding.inflate(layoutInflater)
    }

    /**
     * fetchUserInfo writes to binding and reads viewModel here, so it depends on super.onCreate
     * having already set both up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent != null) {
            // Only the presence of the key counts; its value is not read before the push reward
            // popup opens.
            if (intent.hasExtra("isFromVpnPush")) {
                showPushRewardPopup()
            }
            // Both the key and a true value are needed for the reward; any other launch only
            // reloads user info.
            if (intent.hasExtra("giveLogInReward") && intent.getBooleanExtra("giveLogInReward", false)) {
                Toast.makeText(this, "Congratulations. You got rewarded for log in!", Toast.LENGTH_LONG).show()
                fetchUserInfo(true)
            } else {
                fetchUserInfo(false)
            }
        } else {
            fetchUserInfo(false)
        }

        // Runs only for non-premium users with ads enabled, so the showAdd argument is always
        // false inside this branch.
        if (AppPrefs.isAdsEnabled() && !AppPrefs.isPremium()) {
            AdSdk.j(
                application = application,
                adId = "YOUR_APP_OPEN_AD_UNIT_ID",
                ctaId = "app_open_ad_unit",
                waitInterval = 5000,
                preCacheInterval = AppPrefs.isAdManager,
                preCacheTimeout = 6000,
                showAdd = AppPrefs.isPremium())
        }
        // Both run on every creation; a recreated activity starts its own token loop, which its
        // own onDestroy cancels.
        showAds()
        startRefreshTokenJob()

        // Inside run, this is the binding, so context arguments use this@HomeActivity.
        binding.run {
            setSupportActionBar(toolbar)

            // Theme
            val isDark = viewModel.sharedPref.getBoolean("is_dark_mode", true)

            // Firebase
            firebaseAnalytics = FirebaseAnalytics.getInstance(this@HomeActivity)

            setUpDeferred()

            // Initialize fragments
            vpnFragment = VpnFragment.newInstance()
            // Kept in a field so both swap callbacks put back this same instance.
            speedTestFragment = SpeedTestFragment.newInstance()
            // Pressing the action on the go page swaps page 1 to the results fragment; its
            // different hashCode id makes the pager replace the page.
            speedTestGoFragment = SpeedTestGoFragment.newInstance(object : SpeedTestGoFragment.ActionCallback {
                override fun onAction() {
                    fragments[1] = speedTestFragment!!
                    viewPager.adapter?.notifyDataSetChanged()
                }
            })

            // Setup ViewPager2
            fragments.add(vpnFragment!!)
            // The index order is relied on by bottomNavListener, the swap callbacks and
            // onBackPressed.
            fragments.add(speedTestGoFragment!!)
            // The adapter holds this same list, so later in-place edits are what it sees on
            // notifyDataSetChanged.
            viewPager.adapter = HomeFragmentAdapter(this@HomeActivity, fragments)
            // Swiping is off, so pages change only through bottom navigation and back handling,
            // keeping tab and page in step.
            viewPager.isUserInputEnabled = false
            if (!AppPrefs.isPremium() && AppPrefs.isAdsEnabled()) {
                loadExitNativeAd()
            }

            // Theme UI Setup
            themeTv.apply {
                // The label names the mode a tap switches to: in dark mode it offers "Light Mode"
                // with the light icon.
                if (isDark) {
                    text = "Light Mode"
                    setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_baseline_light_mode_24),
                        null, null, null
                    )
                } else {
                    text = "Dark Mode"
                    setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this@HomeActivity, R.drawable.ic_baseline_dark_mode_24),
                        null, null, null
                    )
                }
            }

            // Bottom Navigation
            bottomNav.setOnItemSelectedListener(bottomNavListener)
            // A null tint list lets the menu icons keep their own colors.
            bottomNav.itemIconTintList = null

            iapIv.setOnClickListener { onPremiumToolbarClick() }
            menuButton.setOnClickListener { openDrawer() }

            // Each drawer handler closes the drawer itself before opening its target.
            speedTest.setOnClickListener { onSpeedTestClicked() }
            themeTv.setOnClickListener { showThemeDialog(isDark) }
            premium.setOnClickListener { onHamburgerPremiumClick() }
            changeLocation.setOnClickListener { openLocationScreen() }
            splitTunneling.setOnClickListener { openSplitTunneling() }
            faq.setOnClickListener { openFaq() }
            share.setOnClickListener { shareApp() }
            premiumBox.setOnClickListener { onHamburgerBoxPremium() }
            rateTv.setOnClickListener { openRateUsDialog() }

            logout.setOnClickListener { confirmLogout() }
            // Observed for the whole activity lifetime; every new flag URL reloads the toolbar
            // flag.
            ServerSelectionState.getServerFlag()
                .observe(this@HomeActivity) { flagUrl ->
                    loadProfileImage(flagUrl)
                }
            // openSelectServerSheet checks for an existing sheet by tag before showing another
            // one.
            flagIv.setOnClickListener { openSelectServerSheet() }
            // Does nothing for signed-in users because onLoginClicked checks isAnonymous.
            navHeader.loginButton.setOnClickListener { onLoginClicked() }
        }

        if (!AppPrefs.isPremium() && AppPrefs.isAdsEnabled()) {
            loadExitNativeAd()
        }
        // Caches each successful server list fetched by the view model.
        observeServerList()
    }

    /**
     * The dialog is shown with tag "rate_us"; the drawer closes first so the dialog is not
     * covered.
     */
    private fun openRateUsDialog() {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        RateUsDialog()
            .show(supportFragmentManager, "rate_us")
    }

    /**
     * Yes signs out of Firebase, opens the splash screen with isAfterLogOut and finishes this
     * activity; No closes the dialog only.
     */
    private fun confirmLogout() {
        AlertDialog.Builder(this@HomeActivity)
            .setTitle("Confirm logout")
            .setMessage("Are you sure you want to logout?")
            .setPositiveButton("Yes") { _, _ ->
                FirebaseAuth.getInstance().signOut()
                val intent = Intent(this, SplashActivity::class.java)
                intent.putExtra("isAfterLogOut", true)
                startActivity(intent)
                finish()
            }
            .setNegativeButton("No", null)
            .show()
    }

    /**
     * Loads the server flag URL into the toolbar flag view; a null or empty URL skips the load, so
     * the previous image stays.
     */
    private fun loadProfileImage(flagUrl: String?) {
        flagUrl?.takeIf { it.isNotEmpty() }
            ?.let { Glide.with(binding.flagIv).load(it).into(binding.flagIv) }
    }

    private fun openSelectServerSheet() {
        // The tag lookup keeps a second sheet from stacking while one is already showing.
        if (supportFragmentManager.findFragmentByTag("Select_server") == null) {
            SelectServerSheet.newInstance(object : SelectServerListener {
                override fun onSelect() {}
            }).show(supportFragmentManager, "Select_server")
        }
    }

    /**
     * Logs the click with its screen name, then opens the premium screen without the tap guard.
     */
    private fun onHamburgerBoxPremium() {
        firebaseAnalytics.logEvent("Premium_click", bundleOf("Screen_name" to "Hamburger (Bottom Box)"))
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        startActivity(Intent(this, GetPremiumActivity::class.java))
    }

    /**
     * POST_NOTIFICATIONS exists from API 33, so every caller here checks TIRAMISU first; an
     * already granted permission skips the launcher.
     */
    internal fun requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * Opens the system details page for this package, addressed by a package-scheme URI.
     */
    private fun openAppSettings() {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            data = Uri.fromParts("package", packageName, null)
        }.also { startActivity(it) }
    }

    /**
     * Runs only when both the update-check flag and the ads flag are on; the activity itself is
     * passed as the last argument.
     */
    private fun showAds() {
        if (AppPrefs.isUpdateCheckEnabled() && AppPrefs.isAdsEnabled()) {
            AdSdk.q(
                this,
                63,
                binding.root,
                this
            )
        }
    }

    /**
     * Calling it with param as true in the case of loginReward
     */
    private fun fetchUserInfo(giveLoginReward: Boolean) {
        // The reward path does not reload the duration from the data store; handleLogInReward
        // restarts the countdown itself.
        if (giveLoginReward) {
            handleLogInReward()
        } else {
            // The coroutine scope is not bound to the lifecycle, so the read finishes even if the
            // screen closes. postValue is used because this runs off the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                // first() takes one value from the stored flow; if it holds no value, the current
                // AppPrefs duration is kept, for example 3600 stored gives 3600 and nothing stored
                // keeps the old value.
                val duration = viewModel.dataStore.getLong("duration_to_be_consumed").first()?.toInt()
                AppPrefs.setDuration(duration ?: AppPrefs.getDuration())
                viewModel.updateDurationCountDown(AppPrefs.getDuration())
                viewModel.isConnecting.postValue(true)
            }
        }
        // The key, leading space included, must match the one written when a rating is submitted,
        // or the rate item never hides.
        if (viewModel.sharedPref.getBoolean(" has_user_rated", false)) {
            binding.rateTv.hide()
        } else {
            binding.rateTv.show()
        }
        if (AppPrefs.isUpdateCheckEnabled()) {

        }
        // With no user at all, neither branch runs: the header, isAnonymous and the prompts stay
        // untouched.
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            // Anonymous users see the login button and no logout; handleLoginPopUp may show the
            // sign-in sheet before any permission prompt.
            if (user.isAnonymous) {
                AppPrefs.setLoggedIn(false)
                isAnonymous = true
                binding.navHeader.nameTv.text = getString(R.string.anonymous)
                binding.navHeader.emailTv.visibility = View.GONE
                binding.navHeader.loginButton.visibility = View.VISIBLE
                binding.logout.visibility = View.GONE
                handleLoginPopUp()
            } else {
                // Signed-in users get the notification prompt on API 33 and above, otherwise the
                // battery exemption prompt, never both in one call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestNotificationPermission()
                } else {
                    requestBatteryOptimization()
                }
                // Marks the login in AppPrefs before the header is filled, so other readers see it
                // even if the view updates below fail.
                AppPrefs.setLoggedIn(true)

                isAnonymous = false
                binding.logout.visibility = View.VISIBLE
                binding.navHeader.emailTv.visibility = View.VISIBLE
                binding.navHeader.loginButton.visibility = View.GONE
                val name = user.displayName
                val email = user.email
                val photoUrl = user.photoUrl
                // Missing name or email falls back to the placeholder strings, so the header never
                // shows blank text.
                if (name.isNullOrEmpty()) {
                    binding.navHeader.nameTv.text = getString(R.string.anonymous)
                } else {
                    binding.navHeader.nameTv.text = name
                }
                if (email.isNullOrEmpty()) {
                    binding.navHeader.emailTv.text = getString(R.string.anonymous_mail)
                } else {
                    binding.navHeader.emailTv.text = email
                }
                // With no photo URL no load runs, and the view keeps whatever image it had.
                if (photoUrl != null) {
                    Glide.with(binding.navHeader.profileIv)
                        .load(photoUrl)
                        .into(binding.navHeader.profileIv)
                }
            }
        }
    }

    private fun showPushRewardPopup() {
        // Called only after hasExtra returned true, so extras is not null here; the whole bundle
        // is passed to the dialog.
        val homeBundle = intent.extras!!
        val dialog = PushRewardDialog.newInstance(object : PushRewardCallback {
            override fun onPushRewardComplete() {
                // Completion reloads user info on the main thread without a reward.
                CoroutineScope(Dispatchers.Main).launch {
                    fetchUserInfo(false)
                }
            }
        }, homeBundle)
        dialog.show(supportFragmentManager, "PushRewardPopUP")
    }

    /**
     * Bound to the activity lifecycle, so updates stop when the activity is destroyed.
     */
    private fun observeServerList() {
        viewModel.getServers().observe(this) { state ->
            handleServerList(state)
        }
    }

    /**
     * Called from onResume, so a purchase made on the premium screen shows on return. Premium
     * hides every upsell view, shows the pro tag and pins the flag to the parent end; otherwise
     * the reverse. The result is mirrored into is_premium_member.
     */
    private fun updatePremiumUi() {
        val isPremium = AppPrefs.isPremium()
        if (isPremium) {
            binding.iapIv.visibility = View.GONE
            (binding.flagIv.layoutParams as RelativeLayout.LayoutParams).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
                // Reassigning layoutParams makes the view request a new layout; changing the rule
                // on the object alone would not redraw.
                binding.flagIv.layoutParams = this
            }
            binding.premium.hide()
            binding.llPremium.hide()
            binding.containerProTag.show()

            viewModel.sharedPref.edit { putBoolean("is_premium_member", true) }
        } else {
            (binding.flagIv.layoutParams as RelativeLayout.LayoutParams).apply {
                removeRule(RelativeLayout.ALIGN_PARENT_END)
                binding.flagIv.layoutParams = this
            }
            binding.iapIv.show()
            binding.premium.show()
            binding.llPremium.show()
            binding.containerProTag.hide()

            viewModel.sharedPref.edit { putBoolean("is_premium_member", false) }
        }
    }

    /**
     * Only Success is saved; Loading, Error and null are ignored here.
     */
    private fun handleServerList(state: Resource<List<ResponseGetServers.Result>>?) {
        if (state is Resource.Success) {
            CoroutineScope(Dispatchers.IO).launch {
                val list = state.data!!
                // The save runs on the main thread after a hop to the IO dispatcher.
                withContext(Dispatchers.Main) {
                    AppPrefs.saveServers(list)
                }
            }
        }
    }

    /**
     * The reward type string picks what to grant; an unknown string grants nothing. Each grant
     * first clears the available flag, so a repeated call adds nothing more but still restarts the
     * countdown. Example for "data": limit 500 and reward 200 give 700, stored in AppPrefs and the
     * data store; a second call leaves 700.
     */
    private fun handleLogInReward() {
        CoroutineScope(Dispatchers.Main).launch {
            when (RewardConfig2.getRewardType()) {
                "data" -> {
                    if (AppPrefs.isLoginRewardAvailable()) {
                        AppPrefs.setLoginRewardAvailable(false)
                        // The data store copy is written from the new AppPrefs value, so both hold
                        // the same number.
                        AppPrefs.setDataLimit(AppPrefs.getDataLimit() + RewardConfig2.getDataReward())
                        viewModel.dataStore.putLong("data_limit", AppPrefs.getDataLimit().toLong())
                    }
                    viewModel.isConnecting.postValue(true)
                    viewModel.updateDurationCountDown(AppPrefs.getDuration())
                }
                "duration" -> {
                    if (AppPrefs.isLoginRewardAvailable()) {
                        AppPrefs.setLoginRewardAvailable(false)
                        // The duration reward is truncated to Int before being added.
                        AppPrefs.setDuration(AppPrefs.getDuration() + RewardConfig2.getDurationReward().toInt())
                    }
                    viewModel.updateDurationCountDown(AppPrefs.getDuration())
                    viewModel.isConnecting.postValue(true)
                }
                "dataAndDuration" -> {
                    if (AppPrefs.isLoginRewardAvailable()) {
                        AppPrefs.setLoginRewardAvailable(false)
                        AppPrefs.setDataLimit(AppPrefs.getDataLimit() + RewardConfig2.getDataReward())
                        viewModel.dataStore.putLong("data_limit", AppPrefs.getDataLimit().toLong())
                        AppPrefs.setDuration(AppPrefs.getDuration() + RewardConfig2.getDurationReward().toInt())
                    }
                    viewModel.updateDurationCountDown(AppPrefs.getDuration())
                    viewModel.isConnecting.postValue(true)
                }
                "premium" -> {
                    // The premium type only posts isConnected; no limit or duration changes.
                    viewModel.isConnected.postValue(true)
                }
            }
        }
    }

    /**
     * Tied to the activity lifecycle and given a new LinearLayout that is not attached to this
     * screen; the numeric arguments are passed through as given.
     */
    private fun loadExitNativeAd() {
        val adClosedListener = AdClosedListener()
        AdSdk.O(
            layoutInflater,
            applicationContext,
            lifecycle,
            "YOUR_EXIT_NATIVE_AD_UNIT_ID",
            "exit_page_native_ad_unit",
            LinearLayout(this),
            adClosedListener,
            AdSdk.a_2.a.a(),
            400,
            24,
            ContextCompat.getColor(this, R.color.NativeAdBackground),
            null,
            null,
            isLoadAndShow = true,
            showLoadingMessage = false,
            isAdManager = AppPrefs.isAdManager,
            timeout = 6000
        )
    }

    /**
     * Loops until cancelled: forces a token refresh, then waits 10 × 60 × 1000 = 600000 ms, ten
     * minutes. With no signed-in user the call chain yields null and the loop only waits.
     */
    private fun startRefreshTokenJob() {
        refreshJob = CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                try {
                    // getIdToken(true) skips any cached token and asks Firebase for a fresh one.
                    FirebaseAuth.getInstance().currentUser?.getIdToken(true)?.addOnCompleteListener {
                        try {
                            // it.result throws when the task failed, so the read stays inside its
                            // own try.
                            val token = it.result.token.toString()
                            viewModel.updateFirebaseToken(token)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // delay is also the point where cancel from onDestroy stops the loop.
                delay(10 * 60 * 1000L)
            }
        }
    }

    /**
     * Removes the listener added in observeViewModel and stops the token loop, which holds
     * references to this activity's view model.
     */
    override fun onDestroy() {
        super.onDestroy()
        FirebaseAuth.getInstance().removeAuthStateListener(authStateListener)
        try {
            refreshJob?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Redraws premium views on every return to the screen.
     */
    override fun onResume() {
        super.onResume()
        updatePremiumUi()
    }

    /**
     * On the VPN tab, back shows an exit dialog and finishes only on confirmation. On the
     * speed-test tab, the results page goes back to a new go page, and the go page goes back to
     * the VPN tab. Any other selection uses default handling.
     */
    override fun onBackPressed() {
        when (binding.bottomNav.selectedItemId) {
            R.id.vpnFragment -> {
                ExitDialog.newInstance(object : ExitListener {
                    override fun onExit() {
                        finish()
                    }
                }).show(supportFragmentManager, "Exit_Dialog")
            }

            R.id.speedTestGoFragment -> {
                if (fragments[1] is SpeedTestFragment) {
                    // A new go instance gets a new hashCode id, so the pager replaces the results
                    // page with it.
                    fragments[1] = SpeedTestGoFragment.newInstance(object : SpeedTestGoFragment.ActionCallback {
                        override fun onAction() {
                            // The callback puts back the same kept results fragment, whose id
                            // differs from the new go page's.
                            fragments[1] = speedTestFragment!!
                            binding.viewPager.adapter?.notifyDataSetChanged()
                        }
                    })
                    binding.viewPager.adapter?.notifyDataSetChanged()
                } else {
                    // Setting selectedItemId fires bottomNavListener, which also makes the status
                    // area visible again.
                    binding.bottomNav.selectedItemId = R.id.vpnFragment
                    binding.viewPager.setCurrentItem(0, false)
                }
            }

            else -> super.onBackPressed()
        }
    }

    /** Forces a refresh of the Firebase ID token and hands it to the view model. */
    private fun refreshFirebaseToken() {
        try {
            FirebaseAuth.getInstance().currentUser?.getIdToken(true)?.addOnCompleteListener {
                // A failed task makes it.result throw, which is caught here instead of reaching
                // the listener's caller.
                try {
                    val token = it.result.token.toString()
                    viewModel.updateFirebaseToken(token)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every auth change, sign-in or sign-out, forces a token refresh; with no user the refresh
     * does nothing.
     */
    private fun onAuthChanged(auth: FirebaseAuth?) {
        refreshFirebaseToken()
    }

    /**
     * Acts only when shouldUpdate is set, then posts a spent event so a redelivery of the latest
     * value, as LiveData does for a new observer, runs nothing again.
     */
    private fun onAccountEvent(event: UpdateEvent) {
        if (event.shouldUpdate) {
            if (event.giveReward) {
                fetchUserInfo(true)
            } else {
                fetchUserInfo(false)
            }
            AppEventBus.getUpdateEvent().postValue(UpdateEvent(false, false))
        }
    }

    /** The server name and flag observers of the state the card shows; the next state's render removes them. */
    private val stateObservers = ArrayList<Pair<LiveData<String?>, Observer<String?>>>()

    /**
     * Registers the observer for the activity lifecycle and records it so the next render can
     * remove it.
     */
    private fun LiveData<String?>.observeForState(observer: Observer<String?>) {
        observe(this@HomeActivity, observer)
        stateObservers.add(this to observer)
    }

    /**
     * Connection state card
     */
    private fun renderConnectionState(state: HomeViewModel.ConnectionState?) {
        val card = binding.connectionCard
        // Drops the previous state's server name and flag observers first, so a Start observer
        // cannot overwrite the Connecting card later.
        stateObservers.forEach { (data, observer) -> data.removeObserver(observer) }
        stateObservers.clear()
        when (state) {
            // Shows the auto-select text; once a server name arrives, the observer replaces it
            // with that name and shows the end icon.
            HomeViewModel.ConnectionState.Start -> {
                card.rlRateUs.hide()
                card.llConnection.show()
                card.llConnection.setOnClickListener(null)
                card.llConnection.setBackgroundResource(R.drawable.bg_bottom_snackbar)
                card.bottomIvEnd.visibility = View.GONE
                card.btTestSpeed.visibility = View.GONE
                card.titleTv.text = "Auto Select Server"
                card.subtitleTv.text = "We'll find the fastest server"
                card.bottomIvEnd.hide()
                // LiveData sends the current value right away when the activity is started, so the
                // card updates in this same call.
                ServerSelectionState.getServerName()
                    .observeForState { serverName ->
                        serverName?.let {
                            card.bottomIvEnd.show()
                            card.titleTv.text = it
                            card.subtitleTv.text = "We'll find the fastest server in $it"

                        }
                    }
                ServerSelectionState.getServerFlag()
                    .observeForState { flagUrl ->
                        if (flagUrl.isNullOrEmpty()) {
                            Glide.with(card.flagIv).load(R.drawable.ic_server_select).into(card.flagIv)
                        } else {
                            Glide.with(card.flagIv).load(flagUrl).into(card.flagIv)
                        }
                    }
                card.progressBar.visibility = View.GONE
                // With no cached servers, fetches the list and shows progress while loading; with
                // a cached list, opens the server sheet.
                card.bottomIvEnd.setOnClickListener {
                    val selectedServers = AppPrefs.getServers()
                    if (selectedServers.isNullOrEmpty()) {
                        viewModel.getServers().observe(this) { state ->
                            when (state) {
                                is Resource.Error -> {
                                    Toast.makeText(this, "Couldn't fetch server list", Toast.LENGTH_SHORT).show()
                                    card.bottomIvEnd.visibility = View.VISIBLE
                                    card.progressBar.visibility = View.GONE
                                }
                                is Resource.Loading -> {
                                    card.bottomIvEnd.visibility = View.GONE
                                    card.progressBar.visibility = View.VISIBLE
                                }
                                is Resource.Success -> {
                                    // Saves and shows the list first, then pings each server on IO
                                    // and saves again with ping values.
                                    CoroutineScope(Dispatchers.IO).launch {
                                        val servers = state.data!!
                                        withContext(Dispatchers.Main) {
                                            AppPrefs.saveServers(servers)
                                            card.progressBar.visibility = View.GONE
                                            card.bottomIvEnd.visibility = View.VISIBLE
                                        }
                                        for (server in servers) {
                                            val runtime = Runtime.getRuntime()
                                            // Sends one echo per server; "--" ends the options, so
                                            // the address is never read as a flag.
                                            val process = runtime.exec(
                                                arrayOf("/system/bin/ping", "-c", "1", "--", server.serverIp)
                                            )
                                            val result = process.inputStream
                                            val bufferedReader = BufferedReader(InputStreamReader(result))
                                            bufferedReader.forEachLine {
                                                // The summary line of ping has the form "rtt
                                                // min/avg/max/mdev = 10.1/12.3/14.5/1.2 ms"; split
                                                // on "/" it gives seven parts, and index 5 is the
                                                // third number, 14.5, the maximum time. Lines
                                                // without slashes give one part and are skipped.
                                                val ping = it.split("/")
                                                if (ping.size > 4) {
                                                    server.ping = toPing(ping[5].toFloat())
                                                }
                                            }
                                        }
                                        // The second save stores the same objects, now carrying
                                        // the ping fields set in the loop.
                                        withContext(Dispatchers.Main) {
                                            AppPrefs.saveServers(servers)
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        SelectServerSheet.newInstance(object : SelectServerListener {
                            override fun onSelect() {}
                        }).show(supportFragmentManager, "select fragment")
                    }
                }
            }
            // Shows a searching card with the generic server icon; the subtitle follows the
            // selected server name, and the flag observer swaps the icon once a flag URL exists.
            HomeViewModel.ConnectionState.Connecting -> {
                card.rlRateUs.hide()
                card.llConnection.show()
                card.llConnection.setOnClickListener(null)
                card.llConnection.setBackgroundResource(R.drawable.bg_bottom_snackbar)
                Glide.with(card.flagIv).load(R.drawable.ic_server_select).into(card.flagIv)
                card.bottomIvEnd.visibility = View.GONE
                card.btTestSpeed.visibility = View.GONE
                card.titleTv.text = "Finding a server..."
                ServerSelectionState.getServerName().observeForState {
                    if (it.isNullOrEmpty()) {
                        card.subtitleTv.text = "We'll find the fastest server"
                    } else {
                        card.subtitleTv.text = "We'll find the fastest server in $it"
                    }
                }
                ServerSelectionState.getServerFlag()
                    .observeForState { flagUrl ->
                        if (flagUrl.isNullOrEmpty()) {
                            Glide.with(card.flagIv).load(R.drawable.ic_server_select).into(card.flagIv)
                        } else {
                            Glide.with(card.flagIv).load(flagUrl).into(card.flagIv)
                        }
                    }
                // Runs after the observers are registered, so on a started activity it replaces
                // the subtitle they just wrote; a later name change sets it again.
                card.subtitleTv.text = "We'll find the fastest server"
                card.progressBar.visibility = View.GONE
            }
            // Content is filled on each connected-server emission; missing country data falls back
            // to a built-in flag, name and IP text. The toolbar flag is updated too, and tapping
            // the card opens the connection details sheet.
            HomeViewModel.ConnectionState.Connected -> {
                card.rlRateUs.hide()
                card.llConnection.show()
                viewModel.getConnectedServerInfo().observe(this) { connectedServerInfo ->
                    connectedServerInfo?.let {
                        Glide.with(binding.flagIv)
                            .load(CountryFlagInfo.getFlag() ?: R.drawable.ic_flag_usa)
                            .into(binding.flagIv)
                        card.llConnection.setOnClickListener {
                            openConnectionDetails()
                        }
                        card.llConnection.setBackgroundResource(R.drawable.bg_bottom_connected)
                        // The error image is shown if the flag fails to load.
                        Glide.with(card.flagIv)
                            .load(CountryFlagInfo.getFlag() ?: R.drawable.ic_flag_usa)
                            .error(R.drawable.ic_random_server)
                            .into(card.flagIv)
                        card.titleTv.text = CountryFlagInfo.getCountryName() ?: "United Stated of America"
                        card.subtitleTv.text = "IP: ${CountryFlagInfo.getIp() ?: "25.255.322.45"}"
                        card.bottomIvEnd.visibility = View.VISIBLE
                        card.progressBar.visibility = View.GONE
                        card.btTestSpeed.visibility = View.GONE
                        card.bottomIvEnd.setOnClickListener {
                            // Shares premiumClickCount with the toolbar premium icon, so one tap
                            // blocks both for 500 ms.
                            if (premiumClickCount++ == 0) {
                                val selectedServers = AppPrefs.getServers()
                                if (selectedServers.isNullOrEmpty()) {
                                    viewModel.getServers().observe(this) { state ->
                                        when (state) {
                                            is Resource.Error -> {
                                                Toast.makeText(this, "Couldn't fetch server list", Toast.LENGTH_SHORT).show()
                                                card.bottomIvEnd.visibility = View.VISIBLE
                                                card.progressBar.visibility = View.GONE
                                            }
                                            is Resource.Loading -> {
                                                card.bottomIvEnd.visibility = View.GONE
                                                card.progressBar.visibility = View.VISIBLE
                                            }
                                            is Resource.Success -> {
                                                CoroutineScope(Dispatchers.IO).launch {
                                                    val servers = state.data!!
                                                    withContext(Dispatchers.Main) {
                                                        AppPrefs.saveServers(servers)
                                                        card.progressBar.visibility = View.GONE
                                                        card.bottomIvEnd.visibility = View.VISIBLE
                                                    }
                                                    for (server in servers) {
                                                        val runtime = Runtime.getRuntime()
                                                        val process =
                                                            runtime.exec(
                                                                arrayOf("/system/bin/ping", "-c", "1", "--", server.serverIp)
                                                            )
                                                        val result = process.inputStream
                                                        val bufferedReader =
                                                            BufferedReader(InputStreamReader(result))
                                                        bufferedReader.forEachLine {
                                                            val ping = it.split("/")
                                                            if (ping.size > 4) {
                                                                server.ping = toPing(ping[5].toFloat())
                                                            }
                                                        }
                                                    }
                                                    withContext(Dispatchers.Main) {
                                                        AppPrefs.saveServers(servers)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    SelectServerSheet.newInstance(object : SelectServerListener {
                                        override fun onSelect() {}
                                    }).show(supportFragmentManager, "select fragment")
                                }
                                // The reset is posted whichever branch ran, so the button works
                                // again after 500 ms.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    resetConnectClickGuard()
                                }, 500)
                            }
                        }
                    }
                }
            }
            // Shows the lost-connection card; the speed test button appears only when the
            // speed-test tab is not already selected.
            HomeViewModel.ConnectionState.Error -> {
                card.rlRateUs.hide()
                card.llConnection.show()
                card.llConnection.setOnClickListener(null)
                card.llConnection.setBackgroundResource(R.drawable.bg_bottom_error)
                Glide.with(card.flagIv).load(R.drawable.ic_server_select).into(card.flagIv)
                card.bottomIvEnd.visibility = View.GONE
                if (binding.bottomNav.selectedItemId != R.id.speedTestGoFragment) {
                    card.btTestSpeed.visibility = View.VISIBLE
                }
                card.titleTv.text = "Lost Connection"
                card.subtitleTv.text = "Check your internet"
                card.progressBar.visibility = View.GONE

                // The tap goes through the bottom navigation item so paging and status hiding
                // match a real tab tap, then the button hides itself.
                card.btTestSpeed.setOnClickListener {
                    binding.bottomNav.findViewById<View>(R.id.speedTestGoFragment).performClick()
                    card.btTestSpeed.hide()
                }
            }

            // Only acts while the speed-test tab is selected; on the VPN tab this state leaves the
            // card as it was, minus the observers removed above.
            HomeViewModel.ConnectionState.Review -> {
                    if (binding.bottomNav.selectedItemId == R.id.speedTestGoFragment) {
                        // Local to this render and captured by both listeners, so a later Review
                        // render starts again from 0.
                        var selectedRating = 0
                        card.llConnection.hide()
                        card.rlRateUs.show()
                        // A copy of the stored options, so the color and selection changes stay in
                        // this list.
                        val options = ArrayList(AppPrefs.getRatingOptions(this))
                        val adapter = RatingAdapter()
                        adapter.setListener(object : RatingSelectListener {
                            // Colors the chosen option from red at 0 to green at 4 and resets
                            // every other one to the unselected color, so after a tap exactly one
                            // option is selected. A position outside 0 to 4 gets no color but is
                            // still marked selected.
                            override fun onRatingSelected(position: Int, title: String) {
                                selectedRating = position
                                when (position) {
                                    0 -> {
                                        options[position].color = Color.rgb(211, 82, 64)
                                        options[position].strokeColor = Color.rgb(211, 82, 64)
                                    }

                                    1 -> {
                                        options[position].color = Color.rgb(230, 170, 92)
                                        options[position].strokeColor = Color.rgb(230, 170, 92)
                                    }

                                    2 -> {
                                        options[position].color = Color.rgb(241, 213, 105)
                                        options[position].strokeColor = Color.rgb(241, 213, 105)
                                    }

                                    3 -> {
                                        options[position].color = Color.rgb(155, 204, 78)
                                        options[position].strokeColor = Color.rgb(155, 204, 78)
                                    }

                                    4 -> {
                                        options[position].color = Color.rgb(83, 172, 50)
                                        options[position].strokeColor = Color.rgb(83, 172, 50)
                                    }
                                }

                                options[position].isSelected = true

                                for (i in options.indices) {
                                    if (position != i) {
                                        options[i].color = Color.parseColor("#E5C1C1C1")
                                        options[i].strokeColor = Color.parseColor("#E5C1C1C1")
                                        options[i].isSelected = false
                                    }
                                }
                                // Hands the changed list back so the adapter redraws the new
                                // colors.
                                adapter.setItems(options)
                            }

                        })
                        adapter.setItems(options)
                        card.rvRating.adapter = adapter

                        // With nothing selected, only a toast appears. Otherwise the rating stored
                        // is position + 1, so 0 gives 1.0 and 4 gives 5.0; the rated flag hides
                        // the drawer item on the next fetchUserInfo, and the card returns to the
                        // connection view.
                        card.submitRating.setOnClickListener {
                            val ratingOptions = adapter.getItems()
                            val selectedList = ArrayList<RatingOption>()
                            ratingOptions.forEach {
                                if (it.isSelected) {
                                    selectedList.add(it)
                                }
                            }
                            if (selectedList.isEmpty()) {
                                Toast.makeText(
                                    this,
                                    "Please select a rating",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                viewModel.updateUserRating(selectedRating + 1.0)
                                viewModel.sharedPref.edit { putBoolean(" has_user_rated", true) }
                                card.rlRateUs.hide()
                                card.llConnection.show()
                                // Only the option titled "Great" leads to the Play in-app review;
                                // every other rating gets a thank-you toast.
                                if (selectedList[0].title != "Great") {
                                    Toast.makeText(
                                        this,
                                        "Thank you for the rating",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                else {

                                    // If the review flow request fails, the store listing opens
                                    // through a market-scheme URI.
                                    val reviewManager = ReviewManagerFactory.create(this)
                                    val request = reviewManager.requestReviewFlow()
                                    request.addOnCompleteListener { task ->
                                        if (task.isSuccessful) {
                                            val info = task.result
                                            val result  = reviewManager.launchReviewFlow(this, info)
                                            // The toast shows whether or not the review sheet
                                            // actually appeared, since the completion result is
                                            // not checked.
                                            result.addOnCompleteListener { _ ->
                                                Toast
                                                    .makeText(this, "Thank you for the feedback!", Toast.LENGTH_SHORT)
                                                    .show()
                                            }
                                        } else {
                                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.applicationContext.packageName)))
                                        }
                                    }
                                }
                            }
                        }
                        // Closing saves nothing, so the rating card can appear again on a later
                        // Review state.
                        card.rateUsClose.setOnClickListener {
                            card.rlRateUs.hide()
                            card.llConnection.show()
                        }

                }
            }

            // A null state only leaves the observers removed above.
            null -> {
            }
        }
    }

    /**
     * Opens the details sheet for the connected state with a listener that adds no methods of its
     * own.
     */
    private fun openConnectionDetails() {
        ConnectionDetailsSheet.newInstance(ConnectionDetailsSheet.Companion.ConnectionState.Connected, object : ConnectionDetailsSheet.Listener {})
            .show(supportFragmentManager, "Connection_details")
    }

    /**
     * Clears the same counter as resetPremiumClickGuard.
     */
    private fun resetConnectClickGuard() {
        premiumClickCount = 0
    }

    /**
     * Logs the click with the drawer option's screen name, then opens the premium screen without a
     * tap guard.
     */
    private fun onHamburgerPremiumClick() {
        firebaseAnalytics.logEvent("Premium_click", bundleOf("Screen_name" to "Hamburger (Option)"))
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        startActivity(Intent(this, GetPremiumActivity::class.java))
    }

    /**
     * Closes the drawer before starting the location screen, so the drawer is shut when the user
     * comes back.
     */
    private fun openLocationScreen() {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        startActivity(Intent(this, ChangeLocationActivity::class.java))
    }

    private fun openSplitTunneling() {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        startActivity(Intent(this, SplitTunnelingActivity::class.java))
    }

    private fun openFaq() {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        startActivity(Intent(this, FaqActivity::class.java))
    }

    /**
     * Builds a plain-text share intent and wraps it in a chooser so the user picks the target app
     * each time.
     */
    private fun shareApp() {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Get Orange Vpn")
            putExtra(
                Intent.EXTRA_TEXT,
                "Struggling with data collecting VPN giants. Try Orange VPN for free: https://play.google.com/store/apps/details?id=orange.vpn.free.proxy"
            )
        }
        startActivity(Intent.createChooser(shareIntent, "Share Using"))
    }

    /**
     * Registers the auth listener that onDestroy removes, the account event handler and the
     * connection card renderer, each bound to this activity.
     */
    override fun observeViewModel() {
        FirebaseAuth.getInstance().addAuthStateListener(authStateListener)
        AppEventBus.getUpdateEvent().observe(this) { event -> onAccountEvent(event) }
        viewModel.getState().observe(this) { state -> renderConnectionState(state) }
    }

    private fun setUpDeferred() {
    }

    /**
     * Only writes a debug log line under the ForceUpdate tag for the hard-update case.
     */
    override fun j() {
        Log.d("ForceUpdate", "HardUpdate")
    }

    /**
     * Only writes a debug log line under the ForceUpdate tag for the soft-update case.
     */
    override fun r() {
        Log.d("ForceUpdate", "SoftUpdate")
    }

    /**
     * Asks the system to exempt the app from battery optimization when it is not exempt yet. The
     * API 23 check is needed because the settings action and isIgnoringBatteryOptimizations exist
     * only from that level; a failure to start the screen is caught and printed.
     */
    private fun requestBatteryOptimization() {
        if (!BatteryUtils.isIgnoringBatteryOptimizations(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val appName = resources.getString(R.string.app_name)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        val intent = Intent()
                        val pm = getSystemService(POWER_SERVICE) as PowerManager
                        // Checks again through PowerManager right before asking, so an app already
                        // exempt never sees the dialog.
                        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                            intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                            intent.data = Uri.parse("package:$packageName")
                            startActivity(intent)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * With the login reward on for a non-premium user, waits 500 ms and then shows the sign-in
     * sheet to anyone who has never logged in. The permission prompt then runs from the sheet's
     * callback instead of right away. In every other case the prompt runs directly.
     */
    private fun handleLoginPopUp() {
        if (RewardConfig2.isLoginRewardEnabled() && !AppPrefs.isPremium()) {
            CoroutineScope(Dispatchers.Main).launch {
                // Read before the delay, so a change made during those 500 ms is not seen.
                val isAlreadyLoggedIn = viewModel.sharedPref.getBoolean("has_user_ever_logged_in", false)
                delay(500L)
                if (!isAlreadyLoggedIn) {
                    try {
                        // Showing a dialog after the state is saved throws IllegalStateException,
                        // so the sheet is skipped in that case.
                        if (!supportFragmentManager.isStateSaved) {
                            SignInBottomSheet.newInstance(loginLauncher) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    requestNotificationPermission()
                                } else {
                                    requestBatteryOptimization()
                                }
                            }.show(supportFragmentManager, "SignInPopUp")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requestNotificationPermission()
                    } else {
                        requestBatteryOptimization()
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestNotificationPermission()
            } else {
                requestBatteryOptimization()
            }
        }
    }
}
