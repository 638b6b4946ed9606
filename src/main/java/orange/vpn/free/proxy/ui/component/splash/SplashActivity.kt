/*
 * Runs the launch screen from start to the first real screen. onCreate calls startAppLoading. In
 * debug builds it goes straight home. Otherwise checkPremium sets the premium and login flags,
 * then continueAfterCheck and initAds set up ads; the ad-init callbacks call loadAppOpenAd,
 * scheduleInit and showRevealAfterDelay. scheduleInit fetches plans, observes the terms-agreed
 * state and calls updateSplashState, which starts a countdown whose finish calls navigateIfReady.
 * Navigation is gated by loadingFinished and made one-shot by navigated. appOpenAd is cleared in
 * onDestroy so late ad callbacks do nothing.
 */
package orange.vpn.free.proxy.ui.component.splash

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import android.view.animation.AnimationUtils
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.RenderMode
import com.calvetec.adutils.AdSdk
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import dagger.hilt.android.AndroidEntryPoint
import orange.vpn.free.proxy.databinding.ActivitySplashBinding
import orange.vpn.free.proxy.BuildConfig
import base.BaseActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.getOfferingsWith
import models.PremiumPlan
import o2.e_2 as AdCallback
import org.json.JSONObject
import utils.hide
import utils.show
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import orange.vpn.free.proxy.R
import orange.vpn.free.proxy.data.dto.server.PingConfig
import orange.vpn.free.proxy.data.dto.server.RewardConfig
import orange.vpn.free.proxy.ui.component.home.HomeActivity
import orange.vpn.free.proxy.ui.component.premium.GetPremiumActivity
import utils.AppPrefs
import utils.FreeServers
import utils.GeneralReward
import utils.LoginReward
import utils.RatingReward
import utils.TunnelingExceptions
import utils.UsageReward

@SuppressLint("CustomSplashScreen")
@AndroidEntryPoint(BaseActivity::class)
class SplashActivity : Hilt_SplashActivity<ActivitySplashBinding>(), AdSdk.b_2 {

    companion object {
        /**
         * Length in milliseconds of the progress-bar animation shown once the powered-by animation
         * is hidden.
         */
        private const val LOADING_DURATION_MS = 4500L
        /**
         * Pause in milliseconds before navigateIfReady after an app-open ad closes or fails, and
         * on the premium path of loadAppOpenAd.
         */
        private const val AD_CHECK_INTERVAL_MS = 1500L
    }

    private val viewModel: SplashViewModel by viewModels()
    private val remoteConfig = FirebaseRemoteConfig.getInstance()
    /**
     * Assigned in onCreate after the first event has already been logged through a separate
     * getInstance call; read by the layout listener and the ad-loaded override.
     */
    internal lateinit var firebaseAnalytics: FirebaseAnalytics
    @Inject
    lateinit var sharedPref: SharedPreferences
    /**
     * At most one timer is live, because startCountdown cancels the previous one before creating a
     * new one.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Created in onCreate and nulled in onDestroy. Each override checks it is non-null before
     * navigating, so callbacks arriving after destroy do nothing. updateSplashState and
     * loadAppOpenAd also act only while it is set.
     */
    var appOpenAd: o2.a_2? = null
        private set
    /**
     * Holds the AppOpenAd received by override d; apart from being shown there, it is only read by
     * the countdown's tick log.
     */
    var loadedAppOpenAd: AppOpenAd? = null
    private var nativeAdListener: o2.e_2? = null
    /**
     * Set when the launching intent merely contains the key, whatever its value. It makes
     * navigateIfReady forward the intent extras.
     */
    private var isFromVpnPush: Boolean = false
    /**
     * True for any current FirebaseAuth user, anonymous ones included, so an anonymous user is
     * routed as logged in.
     */
    private var isLoggedIn: Boolean = false
    private var isEmailVerified: Boolean = false
    /**
     * Gate for navigateIfReady, which returns at once while this is false. Set by
     * updateSplashState(ready) and by the terms accept button.
     */
    var loadingFinished: Boolean = false
        private set
    /**
     * Set when terms were not agreed and 6200 ms passed; a later-loaded app-open ad is then kept
     * but not shown.
     */
    internal var adTimedOut = false
    /**
     * Read and written only inside the main-thread runnable of navigateIfReady, so the timer, ad
     * callbacks and coroutines together start at most one destination.
     */
    private var navigated = false
    private var pendingMessage: String = ""
    /**
     * Set when the intent carries the key; initAds then skips loadAppOpenAd.
     */
    internal var isAfterLogOut = false
    /**
     * Set true by j and false by r of the callback passed to AdSdk.s; while true,
     * continueAfterCheck skips initAds.
     */
    internal var adShown = false

    private var packageName = "orange.vpn.free.proxy"
    /**
     * Each map key repeats the second constructor argument of its entry. All entries use textSize
     * 14 and timeOut 6000 and differ in mediaMaxHeight. The map is passed as configurations to
     * AdSdk.s.
     */
    private val adConfigs: HashMap<String, q2.d_2> = hashMapOf(
        "exit_page_native_ad_unit" to q2.d_2(
            "ADMOB_EXIT_PAGE_NATIVE_AD_UNIT_ID",
            "exit_page_native_ad_unit",
            AdSdk.a_2.a(),
            mediaMaxHeight = 400,
            textSize = 14,
            timeOut = 6000
        ),
        "home_page_native_ad_unit" to q2.d_2(
            "ADMOB_HOME_PAGE_NATIVE_AD_UNIT_ID",
            "home_page_native_ad_unit",
            AdSdk.a_2.a(),
            mediaMaxHeight = 300,
            textSize = 14,
            timeOut = 6000
        ),
        "disconnect_native_ad_unit" to q2.d_2(
            "ADMOB_DISCONNECT_NATIVE_AD_UNIT_ID",
            "disconnect_native_ad_unit",
            AdSdk.a_2.f(),
            mediaMaxHeight = 150,
            textSize = 14,
            timeOut = 6000
        ),
        "speed_test_native_ad_unit" to q2.d_2(
            "ADMOB_SPEED_TEST_NATIVE_AD_UNIT_ID",
            "speed_test_native_ad_unit",
            AdSdk.a_2.a(),
            mediaMaxHeight = 300,
            textSize = 14,
            timeOut = 6000
        ),
        "server_page_sticky_native_ad_unit" to q2.d_2(
            "ADMOB_SERVER_PAGE_NATIVE_AD_UNIT_ID",
            "server_page_sticky_native_ad_unit",
            AdSdk.a_2.g(),
            mediaMaxHeight = 200,
            textSize = 14,
            timeOut = 6000
        )
    )


    /**
     * Does nothing when no timer has been started yet.
     */
    internal fun cancelCountdown() {
        countDownTimer?.cancel()
    }

    internal fun scheduleInit() {
        // Posted 300 ms later on the main looper. It is called from both ad-init callbacks and
        // from the premium path, so each call adds its own observer of the agreed state.
        Handler(Looper.getMainLooper()).postDelayed({
            startDataFetch()
            // Only values that getContentIfNotHandled returns non-null are acted on.
            viewModel.getAgreedState().observe(this) { result ->
                result?.getContentIfNotHandled()?.let { agreed ->
                    if (agreed) {
                        // Starts the countdown with loadingFinished true, so the countdown's
                        // finish navigates unless an ad cancels the timer first.
                        updateSplashState(agreed)
                    } else {
                        // After 6200 ms the countdown is cancelled and adTimedOut is set, so an ad
                        // loading later is not shown. The terms screen is then shown through
                        // updateSplashState(false).
                        Handler(Looper.getMainLooper()).postDelayed({
                            cancelCountdown()
                            adTimedOut = true
                            updateSplashState(false)
                        }, 6200L)
                    }
                }
            }
        }, 300L)
    }

    private fun startDataFetch() {
        fetchPremiumPlans()
    }

    private fun fetchRemoteConfig() {
        try {
            // The listener is bound to this activity. A failed fetch leaves every value below
            // untouched, and each key is applied only when its string is non-empty.
            remoteConfig.fetchAndActivate().addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    val activated = task.result
                    val bestBuy = remoteConfig.getString("best_buy")
                    if (bestBuy.isNotEmpty()) {
                        // best_buy is 1-based: a value of "3" stores index 2.
                        AppPrefs.setDefaultPlanIndex(bestBuy.toInt() - 1)
                    }

                    val pingConfigString: String = remoteConfig.getString("ping_config")
                    if (pingConfigString.isNotEmpty()) {
                        val pingConfig = Gson().fromJson(pingConfigString, PingConfig::class.java)
                        AppPrefs.isPingRequired = pingConfig.isPingRequired
                        AppPrefs.isDataConsumedRequired = pingConfig.isDataConsumedRequired
                        AppPrefs.isLogsRequired = pingConfig.isLogsRequired
                    }
                    Log.d("testing-config", pingConfigString)

                    val usageRewardString = remoteConfig.getString("usage_reward")
                    if (usageRewardString.isNotEmpty()) {
                        val rewardConfig = Gson().fromJson(usageRewardString, RewardConfig::class.java)
                        UsageReward.data = rewardConfig.data
                        // Only the usage reward converts duration with toInt; the other rewards
                        // assign it as parsed.
                        UsageReward.duration = rewardConfig.duration.toInt()
                        UsageReward.message = rewardConfig.message
                    }

                    val ratingRewardString = remoteConfig.getString("rating_reward")
                    if (ratingRewardString.isNotEmpty()) {
                        val rewardConfig = Gson().fromJson(ratingRewardString, RewardConfig::class.java)
                        RatingReward.data = rewardConfig.data
                        RatingReward.duration = rewardConfig.duration
                        RatingReward.message = rewardConfig.message
                        // Fields absent from the JSON fall back to defaults here: rating
                        // showReward true, isPremium false, validity 1.
                        RatingReward.showReward = rewardConfig.showReward ?: true
                        RatingReward.isPremium = rewardConfig.isPremium ?: false
                        RatingReward.validity = rewardConfig.validity ?: 1
                    }

                    val loginRewardString = remoteConfig.getString("login_reward")
                    if (loginRewardString.isNotEmpty()) {
                        val rewardConfig = Gson().fromJson(loginRewardString, RewardConfig::class.java)
                        LoginReward.data = rewardConfig.data
                        LoginReward.duration = rewardConfig.duration
                        LoginReward.message = rewardConfig.message
                        LoginReward.validity = rewardConfig.validity ?: 1
                        LoginReward.showReward = rewardConfig.showReward ?: false
                        // Login reward defaults: showReward false, type "dataAndDuration",
                        // rewardNormalLogIn false.
                        LoginReward.type = rewardConfig.type ?: "dataAndDuration"
                        LoginReward.rewardNormalLogIn = rewardConfig.rewardNormalLogIn ?: false
                    }

                    val generalRewardString = remoteConfig.getString("general_reward")
                    if (generalRewardString.isNotEmpty()) {
                        val rewardConfig = Gson().fromJson(generalRewardString, RewardConfig::class.java)
                        GeneralReward.data = rewardConfig.data
                        GeneralReward.duration = rewardConfig.duration
                        GeneralReward.message = rewardConfig.message
                        GeneralReward.isPremium = rewardConfig.isPremium ?: false
                        GeneralReward.validity = rewardConfig.validity ?: 1
                        GeneralReward.showReward = rewardConfig.showReward ?: false
                    }

                    val freeServersString = remoteConfig.getString("free_servers")
                    if (freeServersString.isNotEmpty()) {
                        // Expects an object whose "free_servers" key holds an array.
                        // {"free_servers":["a","b"]} gives ["a","b"], and the list replaces
                        // FreeServers.servers wholesale.
                        val serversArray = JSONObject(freeServersString).getJSONArray("free_servers")
                        val servers: MutableList<String> = ArrayList()
                        for (index in 0 until serversArray.length()) {
                            servers.add(serversArray.get(index).toString())
                        }
                        FreeServers.servers = servers
                        Log.d("testing", servers.toString())
                    }
                    // Read on every successful fetch; getBoolean gives false when the key is not
                    // set. The value is later passed as isAdManager to the ad loads.
                    AppPrefs.isAdManager = remoteConfig.getBoolean("is_ad_manager")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Always restarts the countdown first. For ready false, a non-null appOpenAd cancels it again,
     * so only the accept button can navigate. The button sets loadingFinished before
     * navigateIfReady so the gate passes.
     */
    internal fun updateSplashState(ready: Boolean) {
        startCountdown()
        loadingFinished = ready
        if (ready) {
            binding.layoutTerms.visibility = View.GONE
        } else {
            binding.animPoweredBy.hide()
            binding.llSplashLoader.hide()
            binding.pbSplash.hide()
            binding.pbLoadingText.hide()
            appOpenAd?.let {
                cancelCountdown()
                binding.layoutTerms.visibility = View.VISIBLE
                binding.tvTerms.movementMethod = LinkMovementMethod.getInstance()
                binding.btnAccept.setOnClickListener {
                    loadingFinished = true
                    viewModel.acceptTou()
                    navigateIfReady()
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    //Splash Loader States
    ///////////////////////////////////////////////////////////////
    private fun startCountdown() {
        // Cancelling first keeps two timers from both reaching onFinish.
        countDownTimer?.cancel()
        // Runs 6500 ms with a tick every 500 ms. Ticks only log; navigation happens on finish.
        countDownTimer = object : CountDownTimer(6500L, 500L) {
            override fun onTick(millisUntilFinished: Long) {
                Log.d("TAG", "onTick: $loadedAppOpenAd")
            }

            override fun onFinish() {
                // Has an effect only when loadingFinished is already true.
                navigateIfReady()
            }
        }.start()
    }

    internal fun loadAppOpenAd() {
        // For non-premium users, appOpenAd is passed as the callback to AdSdk.w with a 6000 ms
        // timeout. AdSdk.O receives a fresh LinearLayout and nativeAdListener.
        if (!AppPrefs.isPremium()) {
            appOpenAd?.let {

                AdSdk.w(
                    this,
                    "ADMOB_APP_OPEN_AD_UNIT_ID",
                    "app_open_ad_unit",
                    false,
                    it,
                    AppPrefs.isAdManager,
                    6000
                )
            }
            AdSdk.O(
                layoutInflater,
                applicationContext,
                lifecycle,
                "ADMOB_HOME_PAGE_NATIVE_AD_UNIT_ID",
                "home_page_native_ad_unit",
                LinearLayout(this),
                nativeAdListener,
                AdSdk.a_2.c(),
                400,
                0,
                ContextCompat.getColor(this, R.color.NativeAdBackground),
                null,
                null,
                isLoadAndShow = true,
                showLoadingMessage = false,
                isAdManager = AppPrefs.isAdManager,
                timeout = 6000
            )
        } else {
            // Premium users get no ads; after AD_CHECK_INTERVAL_MS navigation is attempted from an
            // IO coroutine, which works because navigateIfReady posts to the main looper.
            if (appOpenAd != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    delay(AD_CHECK_INTERVAL_MS)
                    navigateIfReady()
                }
            }
        }
    }

    internal fun navigateIfReady() {
        // The flag is checked on the caller's thread before posting, so a false value at call time
        // drops this attempt entirely.
        if (!loadingFinished) {
            return
        }
        // Posted to the main thread because callers include an IO coroutine, the timer and ad
        // callbacks.
        Handler(Looper.getMainLooper()).post {
            if (!navigated) {
                navigated = true
                // Push launches copy all launching extras onto the login or home intent.
                if (isFromVpnPush) {
                    if (!isLoggedIn) {
                        val intent = Intent(this, OneTapLoginActivity::class.java)
                        this@SplashActivity.intent.extras?.let { bundle ->
                            intent.putExtras(bundle)
                        }
                        startActivity(intent)
                    } else {
                        val intent = Intent(this, HomeActivity::class.java)
                        this@SplashActivity.intent.extras?.let { bundle ->
                            intent.putExtras(bundle)
                        }
                        startActivity(intent)
                    }
                } else {
                    // A free user who is logged in and has stored premium plans gets Home and
                    // GetPremium started together. The paywall is on top, and Home sits beneath
                    // it.
                    if (!AppPrefs.isPremium()) {
                        if (!isLoggedIn) {
                            startActivity(Intent(this@SplashActivity, OneTapLoginActivity::class.java))
                        } else {
                            // The value read is the plan list saved by fetchPremiumPlans; null or
                            // empty skips the paywall.
                            val screenId = AppPrefs.getPremiumPlans()
                            val shouldNavigateToPaywall = !screenId.isNullOrEmpty()

                            if (shouldNavigateToPaywall) {
                                startActivities(
                                    arrayOf(
                                        Intent(this, HomeActivity::class.java),
                                        Intent(
                                            this@SplashActivity,
                                            GetPremiumActivity::class.java
                                        )
                                    )
                                )
                            } else {
                                startActivity(Intent(this, HomeActivity::class.java))
                            }
                        }
                    } else {
                        if (!isLoggedIn) {
                            startActivity(Intent(this, OneTapLoginActivity::class.java))
                        } else {
                            startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                        }
                    }
                }
                // Finishing removes the splash, so back from the next screen never returns here.
                finish()
            }
        }
    }


    @SuppressLint("HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Logged through its own getInstance call, before super.onCreate and before
        // firebaseAnalytics is assigned.
        FirebaseAnalytics.getInstance(this).logEvent("splash_activity_created", null)
        super.onCreate(savedInstanceState)
        setupNoInternetObserver()
        fetchRemoteConfig()
        val rootView = window.decorView.rootView
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The messaging token is stored under "fcm_token" only when the task succeeds.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val token = task.result
                sharedPref.edit().putString("fcm_token", token).apply()
            }
        }
        binding.animPoweredBy.setRenderMode(RenderMode.HARDWARE)
        // Loops until showRevealAfterDelay or the premium path hides it.
        binding.animPoweredBy.setRepeatCount(LottieDrawable.INFINITE)
        // Runs before the intent flags, isLoggedIn and appOpenAd are assigned below. Anything it
        // triggers synchronously sees their initial values, while scheduleInit work waits 300 ms.
        startAppLoading()
        if (intent != null) {
            if (intent.hasExtra("isFromVpnPush")) {
                isFromVpnPush = true
            }

            if (intent.hasExtra("isAfterLogOut")) {
                isAfterLogOut = true
            }
        }
        // A present user, anonymous or not, marks the session logged in; only a non-anonymous one
        // counts as verified.
        FirebaseAuth.getInstance().currentUser?.let { user ->
            isLoggedIn = true
            isEmailVerified = !user.isAnonymous
            // Forces a token refresh. Success stores it under "auth_token" and calls
            // createOrUpdateUser; failure falls back to updateLogIn.
            user.getIdToken(true).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val token = task.result.token.toString()
                    sharedPref.edit().putString("auth_token", token).apply()
                    viewModel.createOrUpdateUser(token)
                } else {
                    viewModel.updateLogIn()
                }
            }
        }

        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing itself on the first layout pass makes the Splash_load event fire once.
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                firebaseAnalytics.logEvent("Splash_load", bundleOf())
            }
        })
        nativeAdListener = AdCallback()

        // Every override calls super and then acts only while appOpenAd is still set.
        appOpenAd = object : o2.a_2() {
            override fun a() {
                super.a()
                Log.d("testingAppOpen", "AppOpen closed")
                appOpenAd?.let {
                    // A closed ad hands control to navigateAfterAdClosed.
                    navigateAfterAdClosed()
                }
            }

            override fun b(error: LoadAdError) {
                super.b(error)
                Log.d("testingAppOpen", "AppOpen failed $error")
                appOpenAd?.let {
                    // A load failure hands control to navigateAfterAdFailedToLoad.
                    navigateAfterAdFailedToLoad()
                }
            }

            override fun c(adError: AdError) {
                super.c(adError)
                Log.d("testingAppOpen", "AppOpen failed to show $adError")
                appOpenAd?.let {
                    // A show failure hands control to navigateAfterAdFailedToShow.
                    navigateAfterAdFailedToShow()
                }
            }

            override fun d(ad: AppOpenAd) {
                super.d(ad)
                Log.d("testingAppOpen", "AppOpen loaded")
                loadedAppOpenAd = ad
                if (appOpenAd != null) {
                    Log.d("testingAppOpen", "called here-1")
                    // Cancelling the countdown keeps the timer from navigating while the ad is on
                    // screen; navigation then follows the close or failure override.
                    cancelCountdown()
                    if (!adTimedOut) {
                        val bundle = bundleOf(
                            "adName" to "App Open Ad",
                            "adId" to "ADMOB_APP_OPEN_AD_UNIT_ID"
                        )
                        firebaseAnalytics.logEvent("Ad_campaign", bundle)
                        Log.d("testingAppOpen", "called here-load")
                        ad.show(this@SplashActivity)
                    }
                }
            }
        }

        try {
            // The stored value is a bracketed comma list: "[a.com, b.com]" adds "a.com" and
            // "b.com". A missing or empty value adds one empty string.
            sharedPref.getString("tunneling_exceptions", "").toString()
                .replace("[", "").replace("]", "").split(",")
                .forEach { domain ->
                    TunnelingExceptions.domains
                        .add(domain.trim())
                }
        } catch (e: Exception) { e.printStackTrace() }
    }


    override fun onDestroy() {
        // Stopping the timer and nulling appOpenAd keeps late timer or ad callbacks from
        // navigating a destroyed screen.
        cancelCountdown()
        appOpenAd = null
        super.onDestroy()
    }

    override fun inflateBinding(): ActivitySplashBinding {
        return ActivitySplashBinding.inflate(layoutInflater)
    }

    override fun initViews() {

    }

    private fun initAds() {
        Log.d("revenueCat", "called in splash : ${AppPrefs.isPremium()}")
        // The non-premium branch runs every next step from the callbacks passed to AdSdk.s.
        // Success also marks ads initialized and loads the app-open ad unless the launch followed
        // a logout; failure continues without ads.
        if (!AppPrefs.isPremium()) {
            AdSdk.s(
                application,
                this,
                65,
                binding.root,
                bannerAdUnits = null,
                configurations = adConfigs,
                preloadCount = 10,
                callback = object : AdSdk.c_2 {
                    override fun a() {
                        AppPrefs.isAdsInitialized = true
                        if (!isAfterLogOut) {
                            loadAppOpenAd()
                        }
                        scheduleInit()
                        showRevealAfterDelay()
                    }
                    override fun b(error: r2.d_2) {
                        scheduleInit()
                        showRevealAfterDelay()
                    }
                },
                appOpenAdCallback = object : o2.g_2 {
                    override fun j() {
                        adShown = true
                    }

                    override fun r() {
                        adShown = false
                    }
                }
            )
        } else {
            // Premium users skip ad setup but get the same delayed loader reveal inline.
            scheduleInit()
            CoroutineScope(Dispatchers.Main).launch {
                delay(2000L)
                binding.animPoweredBy.hide()
                binding.llSplashLoader.show()
                animateProgress(LOADING_DURATION_MS)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    internal fun animateProgress(timeOut: Long) {
        binding.pbSplash.show()
        // Animates 0 to 100 over timeOut. With 4500 ms, the bar and label read 50 at 2250 ms, the
        // label being the number, "%" and the processing string.
        val anim = ValueAnimator.ofInt(0, 100)
        anim.duration = timeOut
        binding.pbSplash.max = 100

        anim.addUpdateListener { animation ->
            binding.pbSplash.progress = animation.animatedValue as Int
            binding.pbLoadingText.text =
                "${(animation.animatedValue as Int)}%" + " " + getString(R.string.processing)
        }
        anim.start()
    }

    private fun checkPremium() {
        val user = FirebaseAuth.getInstance().currentUser
        // Null and anonymous users are both stored as logged out and not premium. Every branch
        // calls continueAfterCheck exactly once.
        if (user == null) {
            // User not logged in -> free user
            AppPrefs.setPremium(false)
            AppPrefs.setLoggedIn(false)
            continueAfterCheck()
        } else {
            if (user.isAnonymous) {
                AppPrefs.setLoggedIn(false)
                AppPrefs.setPremium(false)
                continueAfterCheck()
            } else {
                // Check the RevenueCat entitlement
                AppPrefs.setLoggedIn(true)
                // For real users, premium is whether the "pro_entitlement" entitlement is active;
                // an error counts as not premium.
                Purchases.sharedInstance.getCustomerInfo(object : ReceiveCustomerInfoCallback {
                    override fun onError(error: PurchasesError) {
                        AppPrefs.setPremium(false)
                        continueAfterCheck()
                    }

                    override fun onReceived(customerInfo: CustomerInfo) {
                        val activeEntitlement = customerInfo.entitlements["pro_entitlement"]
                        AppPrefs.setPremium(activeEntitlement?.isActive ?: false)
                        Log.d("revenueCat", "called in splash cehckPremium : ${AppPrefs.isPremium()}")
                        // The result is mirrored to shared preferences only when customer info
                        // arrives.
                        sharedPref.edit().putBoolean("is_premium_member", AppPrefs.isPremium()).apply()
                        continueAfterCheck()
                    }
                })
            }
        }
    }

    internal fun continueAfterCheck() {
        // Skips ad setup while the callback has marked an app-open ad as shown.
        if (!adShown) {
            initAds()
        }
    }

    /** Wires up the network-connectivity state handler for this screen. */
    private fun setupNoInternetObserver() {
        // Starts the logo animation and loads the powered-by animation as well; losing
        // connectivity finishes the activity, and reconnecting does nothing.
        AnimationUtils.loadAnimation(this, R.anim.logo_scale_in).let {
            binding.splashLogo.startAnimation(it)
        }
        binding.animPoweredBy.setAnimation(FileName.POWERED_BY)
        binding.noInternetView.setup(
            activity = this,
            lifecycleOwner = this,
            homeActivityClass = HomeActivity::class.java,
            onConnected = { },
            onDisconnected = { finish() }
        )
    }

    /**
     * Kicks off the app loading sequence:
     * - Debug mode: Goes directly to main screen
     * - Release mode: Starts loading animation and displays AppOpen ad
     */
    private fun startAppLoading() {
        // Debug builds skip the premium check, ads, terms and login routing and always go home.
        if (BuildConfig.APP_DEBUG) {
            binding.noInternetView.showMainScreen()
            goToMain()
        } else {
            checkPremium()
        }
    }

    /**
     * Collects the packages of the current RevenueCat offering as premium plans and stores them.
     */
    private fun fetchPremiumPlans() {
        // Plans are collected inside the offerings callback. A missing or empty current offering
        // stores an empty list.
        lifecycleScope.launch {
            val plans = ArrayList<PremiumPlan>()
            Purchases.sharedInstance.getOfferingsWith { offerings: Offerings ->
                offerings.current?.availablePackages?.takeIf { it.isNotEmpty() }?.forEach {
                    plans.add(
                        PremiumPlan(
                            it.product.sku,
                            it.product.price,
                            it.product.originalJson.getString("name"),
                            packageObject = Package(it.identifier, it.packageType, it.product, it.offering)
                        )
                    )
                }
                AppPrefs.setPremiumPlans(plans)
            }
            try {
                AppPrefs.setPremiumPlans(plans)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * After two seconds swaps the powered-by animation for the loader and restarts the progress bar
     */
    private fun showRevealAfterDelay() {
        // Tied to lifecycleScope, so the reveal never touches views after the activity is
        // destroyed.
        lifecycleScope.launch {
            delay(2000)
            binding.animPoweredBy.hide()
            binding.llSplashLoader.show()
            animateProgress(LOADING_DURATION_MS)
        }
    }

    /** Waits briefly after the ad closed, resets the loading flag if still pending and opens the main screen. */
    private fun navigateAfterAdClosed() {
        lifecycleScope.launch {
            // After the wait, navigation still needs loadingFinished, so a user who has not
            // accepted the terms stays on the terms screen.
            delay(AD_CHECK_INTERVAL_MS)
            Handler(Looper.getMainLooper()).post {
                if (!isReadyToNavigate()) {
                    setLoadingFinished(false)
                }
            }
            navigateIfReady()
        }
    }

    /** Waits briefly after the ad failed to load and opens the main screen. */
    private fun navigateAfterAdFailedToLoad() {
        lifecycleScope.launch {
            delay(AD_CHECK_INTERVAL_MS)
            navigateIfReady()
        }
    }

    /** Waits briefly after the ad failed to show and opens the main screen. */
    private fun navigateAfterAdFailedToShow() {
        lifecycleScope.launch {
            delay(AD_CHECK_INTERVAL_MS)
            navigateIfReady()
        }
    }

    fun isReadyToNavigate() = loadingFinished

    private fun setLoadingFinished(value: Boolean) {
        loadingFinished = value
    }

    private fun goToMain() {
        // Used only on the debug path, with no login or premium routing.
        val intent = Intent(this@SplashActivity, HomeActivity::class.java)
        startActivity(intent)
        finish()
    }
}
