/*
 * Shows the start screen of a speed test: a start button and, for users who are not premium, a
 * native ad. onStart puts the screen into its idle state. A click first checks connectivity, then
 * swaps the button for an indeterminate progress bar and, after 1.5 seconds, calls the callback
 * given to newInstance on the main thread. The ad is requested once in onViewCreated, while its
 * container's visibility is set again in setupViews and on every resume.
 */
package orange.vpn.free.proxy.ui.component.speedtest

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.calvetec.adutils.AdSdk
import orange.vpn.free.proxy.databinding.FragmentSpeedTestGoBinding
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import o2.e_2 as AdListener
import utils.NetworkConnectivity
import utils.hide as gone
import utils.show as visible
import orange.vpn.free.proxy.R
import orange.vpn.free.proxy.ui.component.home.HomeViewModel
import utils.AppPrefs
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseSpeedTestFragment::class)
class SpeedTestGoFragment :
    Hilt_SpeedTestGoFragment<FragmentSpeedTestGoBinding>(R.layout.fragment_speed_test_go) {

    /**
     * Set only by newInstance and held only in this field, so onAction fires only for an instance
     * built through that factory.
     */
    private var clickListener: ActionCallback? = null

    /**
     * Scoped to the activity, so it is the same instance that other fragments of that activity
     * get.
     */
    private var homeViewModel: HomeViewModel? = null

    @Inject
    lateinit var networkConnectivity: NetworkConnectivity

    companion object {
        fun newInstance(clickListener: ActionCallback): SpeedTestGoFragment {
            val fragment = SpeedTestGoFragment()
            fragment.clickListener = clickListener
            return fragment
        }
    }

    override fun bindView(view: View): FragmentSpeedTestGoBinding {
        return FragmentSpeedTestGoBinding.bind(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        homeViewModel =
            ViewModelProvider(requireActivity())[HomeViewModel::class.java]
    }

    /**
     * Brings back the idle layout each time the fragment starts, which undoes the loading state
     * that onSpeedTestClick leaves behind.
     */
    override fun onStart() {
        super.onStart()
        binding?.rlSpeedTestGo?.visibility = View.VISIBLE
        binding?.ivSpeedTestGo?.visibility = View.VISIBLE
        binding?.tvToolName?.visible()
        binding?.ivSpeedTestBg?.visibility = View.VISIBLE
        binding?.pbSpeedTestGo?.visibility = View.GONE

    }

    override fun onAfterBind() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An ad is requested only when the user is not premium and native ads are enabled.
        if (!AppPrefs.isPremium() && AppPrefs.isNativeAdEnabled()) {
            loadNativeAd()
        }
    }

    override fun setupViews() {
        binding?.rlSpeedTestGo?.setOnClickListener { onSpeedTestClick(it) }
        updateAdVisibility()
    }

    private fun loadNativeAd() {
        val nativeAdListener = object : AdListener() {

            // Logs each click on the native ad as an Ad_campaign analytics event that carries the
            // ad name and id.
            override fun onAdClicked() {
                super.onAdClicked()
                firebaseAnalytics.logEvent(
                    "Ad_campaign", bundleOf(
                        "adName" to "Native Ad (SpeedTestGoFragment)",
                        "adId" to "YOUR_NATIVE_AD_UNIT_ID"
                    )
                )
            }
        }
        // The ad is placed into the adIntent container, so the binding must already exist when
        // this runs.
        AdSdk.O(
            layoutInflater,
            requireActivity(),
            lifecycle,
            "YOUR_NATIVE_AD_UNIT_ID",
            "speed_test_native_ad_unit",
            binding?.adIntent!!,
            nativeAdListener,
            AdSdk.a_2.a.c(),
            300,
            24,
            ContextCompat.getColor(
                requireActivity(),
                R.color.NativeAdBackground
            ),
            null,
            null,
            isLoadAndShow = true,
            showLoadingMessage = false,
            isAdManager = AppPrefs.isAdManager,
            timeout = 6000,
        )
    }

    /**
     * Checking premium status on every resume hides the ad container when the user came back after
     * upgrading.
     */
    override fun onResume() {
        super.onResume()
        updateAdVisibility()
    }

    /**
     * Only the container's visibility changes here; the ad itself is neither loaded nor removed.
     */
    private fun updateAdVisibility() {
        if (AppPrefs.isPremium()) {
            binding?.adIntent?.gone()
        } else {
            binding?.adIntent?.visible()
        }
    }

    private fun onSpeedTestClick(view: View) {
        // With no connection only a toast appears and the idle layout stays as it is.
        if (networkConnectivity.isConnected()) {
            binding?.rlSpeedTestGo?.visibility = View.GONE
            binding?.ivSpeedTestGo?.visible()
            binding?.tvToolName?.gone()
            binding?.ivSpeedTestBg?.visibility = View.GONE
            binding?.pbSpeedTestGo?.visibility = View.VISIBLE
            binding?.pbSpeedTestGo?.isIndeterminate = true

            // Show the progress briefly, then hand over to the listener on the main thread
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                // The coroutine is bound to the view's lifecycle, so if the view is destroyed
                // within these 1500 ms, onAction is never called.
                delay(1500)
                withContext(Dispatchers.Main) {
                    clickListener?.onAction()
                }
            }
        } else {
            Toast.makeText(
                requireActivity(),
                "Please connect to a network",
                Toast.LENGTH_SHORT
            ).show()
        }


    }

    /**
     * The host implements this to go on to the next step after the start button is pressed.
     */
    interface ActionCallback {
        fun onAction()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
