/*
 * Shows a searchable list filled by PackageAdapter so the user can pick entries for split
 * tunneling, with the adapter reading and writing the Hilt-injected SharedPreferences. onCreate
 * waits 300 ms on the lifecycle scope and then calls setupActivity. setupActivity wires analytics,
 * the guest flag, both buttons, the search filter and the RecyclerView, then starts loadPackages
 * on a plain background thread. The adapter signals the end of loading through LoadCallback, which
 * moves back to the UI thread to hide the loading view. A banner is requested only when the user
 * is not subscribed and ads are enabled.
 */
package orange.vpn.free.proxy.ui.component.splittunneling

import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.lifecycle.lifecycleScope
import orange.vpn.free.proxy.databinding.ActivitySplitTunnelingBinding
import com.calvetec.adutils.AdSdk
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.android.gms.ads.LoadAdError as AdLoadError
import com.google.android.gms.ads.AdSize
import adcallbacks.BannerAdCallback as BannerAdListener
import utils.AppPrefs
import base.BaseActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseActivity::class)
class SplitTunnelingActivity : Hilt_SplitTunnelingActivity<ActivitySplitTunnelingBinding>() {
    private lateinit var packageAdapter: PackageAdapter
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Stays false unless a Firebase user is signed in, in which case it takes that user's
     * anonymous flag.
     */
    private var isGuest = false
    @Inject
    lateinit var sharedPref: SharedPreferences

    private fun showBannerAd() {
        val adListener =
            object : BannerAdListener() {
                override fun onAdClicked() {
                }

                // Logs an Ad_campaign event on every banner load; firebaseAnalytics is already
                // assigned here because showBannerAd is only called at the end of setupActivity.
                override fun onAdLoaded() {
                    firebaseAnalytics.logEvent(
                        "Ad_campaign",
                        bundleOf(
                            "adName" to "Banner Ad (FAQActivity)",
                            "adUnit" to "ca-app-pub-0000000000000000/0000000001",
                        ),
                    )
                }

                override fun onAdClosed() {
                }

                override fun onAdFailedToLoad(adLoadError: AdLoadError?) {
                }

                override fun onAdImpression() {
                }
            }
        // The premium flag is read once, at the moment of this call, so a later change in AppPrefs
        // does not reach this request.
        AdSdk.B(
            this,
            this.lifecycle,
            binding.bannerAd,
            "ca-app-pub-0000000000000000/0000000002",
            "tunnel_banner",
            AdSize.BANNER,
            adListener,
            backgroundColor = 0,
            showLoadingText = false,
            premiumUnlocked = AppPrefs.isPremium(),
            timeout = 6000,
        )
    }

    /**
     * Runs only from the delayed coroutine in onCreate, after super.onCreate, and reaches every
     * view and the adapter through the passed activity.
     */
    private fun setupActivity(activity: SplitTunnelingActivity) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        FirebaseAuth.getInstance().currentUser?.let { isGuest = it.isAnonymous }
        // The adapter must exist before the search watcher and loadPackages run, because both
        // dereference packageAdapter.
        packageAdapter = PackageAdapter(activity, null, sharedPref)
        activity.binding.firstButton.setOnClickListener(::onFirstButtonClick)
        activity.binding.secondButton.setOnClickListener(::onSecondButtonClick)
        activity.binding.searchInput.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                // A null Editable does nothing; non-empty text is passed through as is, and a
                // cleared box filters by "", so both cases go through the same adapter filter.
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        if (it.toString().isNotEmpty()) {
                            activity.packageAdapter.filter.filter(s)
                        } else {
                            activity.packageAdapter.filter.filter("")
                        }
                    }
                }
            },
        )
        activity.binding.recyclerView.setHasFixedSize(true)
        activity.binding.recyclerView.adapter = packageAdapter
        // Loading runs off the main thread, so its completion callback must not touch views
        // directly; loadPackages handles that with runOnUiThread.
        Thread { loadPackages(activity) }.start()
        // Both conditions must hold: a subscribed user, or one with ads disabled, gets no banner
        // request.
        if (!AppPrefs.isSubscribed()) {
            if (AppPrefs.isAdsEnabled()) {
                showBannerAd()
            }
        }
    }

    private fun loadPackages(activity: SplitTunnelingActivity) {
        packageAdapter.load(
            activity,
            object : LoadCallback {
                private fun hideLoading(activity: SplitTunnelingActivity) {
                    activity.binding.loadingView.isGone = true
                }

                // onComplete can arrive on the loader thread, so the visibility change is posted
                // to the UI thread.
                override fun onComplete() {
                    this@SplitTunnelingActivity.runOnUiThread { hideLoading(activity) }
                }
            },
        )
    }

    /**
     * Both buttons behave the same way and hand the press to the back dispatcher, which closes the
     * screen unless another callback handles it.
     */
    private fun onFirstButtonClick(view: View) {
        onBackPressedDispatcher.onBackPressed()
    }

    private fun onSecondButtonClick(view: View) {
        onBackPressedDispatcher.onBackPressed()
    }

    override fun inflateBinding(): ActivitySplitTunnelingBinding {
        return ActivitySplitTunnelingBinding.inflate(layoutInflater)
    }

    override fun initViews() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // lifecycleScope cancels this coroutine if the activity is destroyed during the 300 ms
        // delay, and setupActivity then never runs.
        lifecycleScope.launch {
            delay(300)
            setupActivity(this@SplitTunnelingActivity)
        }
    }

    /**
     * Contract that PackageAdapter.load uses to report that loading has finished.
     */
    interface LoadCallback {
        fun onComplete()
    }
}
