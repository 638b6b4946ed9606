package orange.vpn.free.proxy.ui.component.splash

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import ads.AdShowCallback
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith
import dagger.hilt.android.AndroidEntryPoint
import extensions.hide
import extensions.show
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import model.PremiumPlan
import orange.vpn.free.proxy.BuildConfig
import orange.vpn.free.proxy.R
import orange.vpn.free.proxy.databinding.ActivitySplashBinding
import prefs.AppPrefs

@AndroidEntryPoint
internal class SplashActivity : ComponentActivity() {

    companion object {
        private const val LOADING_DURATION_MS = 4500L
        private const val AD_CHECK_INTERVAL_MS = 1500L
        private const val REVEAL_THRESHOLD = 0.3f
        private const val REVEAL_DELAY_MS = (LOADING_DURATION_MS * REVEAL_THRESHOLD).toLong()
    }

    private var loadingFinished = false

    private val binding: ActivitySplashBinding by viewBinding()
    private val viewModel: SplashViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        FirebaseAnalyticsManager.logEvent("splash_activity_created")
        super.onCreate(savedInstanceState)
        setupNoInternetObserver()
        setupObservers()
        startAppLoading()
    }

    /** Wires up the network-connectivity state handler for this screen. */
    private fun setupNoInternetObserver() {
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

    /** Subscribes to LiveData that signals when ads are ready. */
    private fun setupObservers(){
        viewModel.file.observe(this) {
            binding.imageSplash.setImageFile(context = this, file = it, cornerRadius = 0f, isCircle = false)
        }
        viewModel.imageConfig.observe(this) { config ->
            binding.imageSplash.setMaxSize(context = this, config = config)
        }
        viewModel.adsReady.observe(this) { ready ->
            if (ready) {
                openAdSplash()
            }
        }
    }

    /**
     * Kicks off the app loading sequence:
     * - Debug mode: Goes directly to main screen
     * - Release mode: Starts loading animation and displays AppOpen ad
     */
    private fun startAppLoading() {
        if (BuildConfig.APP_DEBUG) {
            binding.noInternetView.showMainScreen()
            goToMain()
        } else {
            startProgressBar(REVEAL_DELAY_MS)
            startMainLoader()
        }
    }

    /**
     * Main app loader - loads the AppOpen ad
     */
    private fun startMainLoader() {
        lifecycleScope.launch {
            loadAppOpenAd(AdPlacement.App) {
                if(loadingFinished) setLoadingFinished(true)
                else viewModel.adsReady()
            }
        }
    }

    /**
     * Collects the packages of the current RevenueCat offering as premium plans and stores them.
     */
    private fun fetchPremiumPlans() {
        lifecycleScope.launch {
            val plans = ArrayList<PremiumPlan>()
            Purchases.sharedInstance.getOfferingsWith { offerings: Offerings ->
                offerings.current?.availablePackages?.takeIf { it.isNotEmpty() }?.forEach {
                    plans.add(
                        PremiumPlan(
                            it.product.sku,
                            it.product.price,
                            it.product.originalJson.getString("name"),
                            purchasePackage = Package(it.identifier, it.packageType, it.product, it.offering)
                        )
                    )
                }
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
        lifecycleScope.launch {
            delay(2000)
            binding.animPoweredBy.hide()
            binding.llSplashLoader.show()
            startProgressBar(LOADING_DURATION_MS)
        }
    }

    /**
     * Open app-open interstitial ad before going to main app
     */
    private fun openAdSplash() {
        lifecycleScope.launch {
            delay(AD_CHECK_INTERVAL_MS)
            showAppOpenAd(this@SplashActivity, object :
                AdShowCallback() {
                override fun onAdDismissed() {
                    super.onAdDismissed()
                }
            }, AdPlacement.App)
        }
    }

    /** Waits briefly after the ad closed, resets the loading flag if still pending and opens the main screen. */
    private fun navigateAfterAdClosed() {
        lifecycleScope.launch {
            delay(AD_CHECK_INTERVAL_MS)
            Handler(Looper.getMainLooper()).post {
                if (!isReadyToNavigate()) {
                    setLoadingFinished(false)
                }
            }
            goToMain()
        }
    }

    /** Waits briefly after the ad failed to load and opens the main screen. */
    private fun navigateAfterAdFailedToLoad() {
        lifecycleScope.launch {
            delay(AD_CHECK_INTERVAL_MS)
            goToMain()
        }
    }

    /** Waits briefly after the ad failed to show and opens the main screen. */
    private fun navigateAfterAdFailedToShow() {
        lifecycleScope.launch {
            delay(AD_CHECK_INTERVAL_MS)
            goToMain()
        }
    }

    fun isReadyToNavigate() = loadingFinished

    private fun setLoadingFinished(value: Boolean) {
        loadingFinished = value
        viewModel.loadingFinished()
    }

    /**
     * Starts the animated progress bar for the specified duration.
     */
    private fun startProgressBar(duration: Long) {
        binding.poweredLoadBar.progress = 0
        ValueAnimator.ofInt(0, 100).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                val progress = animation.animatedValue as Int
                binding.poweredLoadBar.progress = progress
            }
        }.start()
    }

    private fun goToMain() {
        val intent = Intent(this@SplashActivity, HomeActivity::class.java)
        startActivity(intent)
        finish()
    }
}
