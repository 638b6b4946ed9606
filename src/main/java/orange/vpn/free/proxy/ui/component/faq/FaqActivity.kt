/*
 * Shows the FAQ screen. initViews attaches a FaqAdapter to the faqList view and makes the back
 * button finish the activity. For users who are not premium and have ads enabled, it requests a
 * banner into the bannerAd container and logs an analytics event once that banner loads.
 */
package orange.vpn.free.proxy.ui.component.faq

import androidx.core.os.bundleOf

import adapters.FaqAdapter

import adcallbacks.BannerAdCallback

import com.google.android.gms.ads.LoadAdError as AdLoadError
import com.google.android.gms.ads.AdSize

import base.BaseActivity

import com.calvetec.adutils.AdSdk
import com.google.firebase.analytics.FirebaseAnalytics

import utils.AppPrefs as Prefs

import orange.vpn.free.proxy.databinding.ActivityFaqBinding

class FaqActivity : BaseActivity<ActivityFaqBinding>() {

    private lateinit var rvAdapter: FaqAdapter
    /**
     * Assigned first thing in initViews, before loadBannerAd can run, so onAdLoaded normally finds
     * it set.
     */
    private var analytics: FirebaseAnalytics? = null

    override fun inflateBinding(): ActivityFaqBinding =
        ActivityFaqBinding.inflate(layoutInflater)

    override fun initViews() {
        analytics = FirebaseAnalytics.getInstance(this)

        rvAdapter = FaqAdapter()
        binding.faqList.setAdapter(rvAdapter)
        binding.backButton.setOnClickListener { closeActivity() }
        // Both checks must pass, so a premium user never triggers a banner request, whatever the
        // ads flag says.
        if (!Prefs.isPremium() && Prefs.isAdsEnabled()) {
            loadBannerAd()
        }
    }

    private fun closeActivity() {
        finish()
    }

    private fun loadBannerAd() {
        val mAdListener = object : BannerAdCallback() {
            override fun onAdClicked() {
            }

            override fun onAdClosed() {
            }

            override fun onAdLoaded() {
                analytics?.logEvent(
                    "Ad_campaign", bundleOf(
                        "adName" to "Banner Ad (FAQActivity)",
                        "adUnit" to "YOUR_BANNER_AD_UNIT_ID"
                    )
                )
            }

            override fun onAdOpened() {
            }

            override fun onAdFailedToLoad(adError: AdLoadError) {
            }
        }
        // The ad unit string passed here is the same one logged in onAdLoaded, so keep the two in
        // step if it changes.
        AdSdk.B(
            this,
            lifecycle,
            binding.bannerAd,
            "YOUR_BANNER_AD_UNIT_ID",
            "speed_test_banner_ad_unit",
            AdSize.BANNER,
            mAdListener,
            null,
            null,
            0,
            0,
            0,
            false,
            Prefs.isAdManager,
            6000
        )
    }
}
