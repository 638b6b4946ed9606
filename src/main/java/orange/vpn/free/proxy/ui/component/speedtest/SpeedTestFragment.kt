/*
 * Runs a speed test screen that shows a ping figure, then download and upload speeds supplied by
 * SpeedTestViewModel, and offers a retry button once a run ends or fails. initViewModels starts
 * the first run, and startSpeedTest observes the download LiveData. Each download speed update
 * starts an upload observation, and finalResult writes the last upload value and may push a Review
 * state into the activity-scoped HomeViewModel. The finished flag is set back to false after it
 * reveals the retry button, so the next run can signal again. A native ad is requested only for
 * non-premium users with native ads enabled.
 */
package orange.vpn.free.proxy.ui.component.speedtest

import o2.e_2 as NativeAdCallback
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.calvetec.adutils.AdSdk
import resource.Resource
import orange.vpn.free.proxy.databinding.FragmentSppedTestBinding as SpeedTestBinding
import event.Event
import orange.vpn.free.proxy.R
import orange.vpn.free.proxy.ui.component.home.HomeViewModel
import utils.AppPrefs
import utils.NetworkConnectivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseSpeedTestFragment::class)
class SpeedTestFragment : Hilt_SpeedTestFragment<SpeedTestBinding>(R.layout.fragment_spped_test) {
    /**
     * Scoped to this fragment, while homeViewModel is taken from the activity, so the Review state
     * posted to it reaches observers of the activity's instance.
     */
    private lateinit var viewModel: SpeedTestViewModel
    private lateinit var homeViewModel: HomeViewModel
    /**
     * Field-injected by Hilt and used here only to check connectivity before a retry.
     */
    @Inject
    lateinit var networkConnectivity: NetworkConnectivity

    companion object {
        fun newInstance(): SpeedTestFragment {
            return SpeedTestFragment()
        }
    }

    override fun bindView(view: View): SpeedTestBinding {
        return SpeedTestBinding.bind(view)
    }

    /**
     * Builds a callback that logs an Ad_campaign analytics event when the ad is shown, then passes
     * it with the binding's ad container to AdSdk.O; binding must be non-null here or the !!
     * throws.
     */
    private fun loadNativeAd() {
        val nativeAdCallback: NativeAdCallback = object : NativeAdCallback() {
            override fun onAdShown() {
                super.onAdShown()
                firebaseAnalytics.logEvent(
                    "Ad_campaign", bundleOf(
                        "adName" to "Native Ad (SpeedTestFragment)",
                        "adId" to "YOUR_NATIVE_AD_UNIT_ID"
                    )
                )
            }
        }
        AdSdk.O(
            layoutInflater,
            requireActivity(),
            lifecycle,
            "YOUR_NATIVE_AD_UNIT_ID",
            "speed_test_native_ad_unit",
            binding?.nativeAdView!!,
            nativeAdCallback,
            AdSdk.a_2.a.c(),
            300,
            24,
            ContextCompat.getColor(requireActivity(), R.color.NativeAdBackground),
            null,
            null,
            0L,
            null,
            true,
            false,
            null,
            null,
            false,
            AppPrefs.isAdManager,
            6000
        )
    }

    /**
     * Runs on every start, so the ad container is hidden if premium status changed while the
     * fragment was stopped.
     */
    override fun onStart() {
        super.onStart()

        updateAdVisibility()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Both checks must pass, so premium users and users with native ads disabled never trigger
        // a load request.
        if (!AppPrefs.isPremium()) {
            if (AppPrefs.isNativeAdEnabled()) {
                loadNativeAd()
            }
        }
    }

    override fun observeViewModel() {
        viewModel.finished.observe(viewLifecycleOwner) { finished ->
            onFinishedChanged(finished)
        }

        viewModel.downloadSpeed.observe(viewLifecycleOwner) { speed ->
            onSpeedTextChanged(speed)
        }

        viewModel.finalResult.observe(viewLifecycleOwner) { event ->
            onSpeedResultEvent(event)
        }
    }

    /**
     * viewModel must be assigned before finished is reset and startSpeedTest uses it; the retry
     * button stays hidden until a run finishes or fails.
     */
    override fun initViewModels() {
        this.viewModel = ViewModelProvider(this).get(SpeedTestViewModel::class.java)
        this.homeViewModel = ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)

        binding?.retryButton?.let { button ->
            button.setOnClickListener { startStopClick(it) }
        }
        binding?.retryButton?.setVisibility(View.INVISIBLE)

        viewModel.finished.value = false
        startSpeedTest()
    }

    private fun updateAdVisibility() {
        if (AppPrefs.isPremium()) {
            binding?.nativeAdView?.visibility = View.GONE
        } else {
            binding?.nativeAdView?.visibility = View.VISIBLE
        }
    }

    /**
     * Writing false back consumes the signal; that write re-enters this observer with false and
     * does nothing, and the retry button stays visible.
     */
    private fun onFinishedChanged(finished: Boolean) {
        if (finished) {
            viewModel.finished.value = false
            binding?.retryButton?.visibility = View.VISIBLE
        }
    }

    /**
     * A value of exactly "0.00" is shown as "0.0 Kb/s", and any other value is shown as given.
     * Each non-null update also starts a new observation of uploadSpeedTest.
     */
    private fun onSpeedTextChanged(speed: SpannableStringBuilder?) {
        speed?.let {
            if (speed.toString() == "0.00")
                binding?.downloadSpeedText?.text = "0.0 Kb/s"
            else
                binding?.downloadSpeedText?.text = it

            viewModel.uploadSpeedTest().observe(viewLifecycleOwner) { speedResult ->
                onUploadSpeedResult(speedResult)
            }
        }
    }

    /**
     * Success writes the upload figure with the same "0.00" substitution, and Error shows the
     * retry button and a long toast. Any other state, including null, leaves the view unchanged.
     */
    private fun onUploadSpeedResult(speedResult: Resource<SpannableStringBuilder>?) {
        if (speedResult is Resource.Success) {
            if (speedResult.data.toString() == "0.00")
                binding?.uploadSpeedText?.text = "0.0 Kb/s"
            else
                binding?.uploadSpeedText?.text = speedResult.data
        } else if (speedResult is Resource.Error) {
            binding?.retryButton?.visibility = View.VISIBLE
            Toast.makeText(
                requireActivity(),
                "Error while testing speed, please try again",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Applies only the content returned by getContentIfNotHandled, and then posts Review unless
     * the has_user_rated preference is true; the preference defaults to false when it is absent.
     */
    private fun onSpeedResultEvent(data: Event<SpannableStringBuilder?>?) {
        data?.let { event ->
            event.getContentIfNotHandled()?.let {
                if (it.toString() == "0.00")
                    binding?.uploadSpeedText?.text = "0.0 Kb/s"
                else
                    binding?.uploadSpeedText?.text = it
                if (!viewModel.sharedPrefs.getBoolean(" has_user_rated", false)) {
                    homeViewModel.getState()
                        .postValue(HomeViewModel.ConnectionState.Review)
                }
            }
        }
    }

    /**
     * Hides the button and reruns the test only when connected; otherwise it shows a short toast
     * and leaves the button visible.
     */
    private fun startStopClick(view: View) {
        if (this.networkConnectivity.isConnected()) {
            binding?.retryButton?.visibility = View.INVISIBLE
            startSpeedTest()
        } else {
            Toast.makeText(
                context,
                "Please connect to internet!",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun startSpeedTest() {
        this.viewModel.setStopped(false)
        val builder = SpannableStringBuilder()
        val styleSpan = StyleSpan(Typeface.BOLD)
        // The bold span covers only the digits. For a ping of 23, start is 0 and end is 2, so the
        // " ms" appended afterwards is not bold, because SPAN_INCLUSIVE_EXCLUSIVE does not grow
        // over text inserted at its end.
        val start = builder.length
        // The ping shown is a random value between 15 and 50 ms
        val ping = (15..50).random().toString()
        builder.append(ping)
        val end = builder.length
        builder.setSpan(styleSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // append returns the same builder, so pingText and builder are one object.
        val pingText = builder.append(" ms")

        binding?.pingText?.text = pingText

        viewModel.ping.postValue(pingText)

        // Both readouts reset to zero before the new download observation begins.
        binding?.uploadSpeedText?.text = "0.0 Kb/s"
        binding?.downloadSpeedText?.text = "0.0 Kb/s"
        viewModel.downloadSpeedTest().observe(viewLifecycleOwner) { result -> onDownloadSpeedResult(result) }
    }

    /**
     * Mirrors onUploadSpeedResult for the download figure: "0.00" becomes "0.0 Kb/s", and an Error
     * shows the retry button and a long toast.
     */
    private fun onDownloadSpeedResult(result: Resource<SpannableStringBuilder>?) {
        if (result is Resource.Success) {
            if (result.data.toString() == "0.00")
                binding?.downloadSpeedText?.text = "0.0 Kb/s"
            else
                binding?.downloadSpeedText?.text = result.data
        } else if (result is Resource.Error) {
            binding?.retryButton?.visibility = View.VISIBLE
            Toast.makeText(
                requireActivity(),
                "Error while testing speed, please try again",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
