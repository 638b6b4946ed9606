// Stand-in for the ad SDK com.calvetec.adutils (the app maker's own library, not available here). It serves no
// ad: every load reports "no fill" to its callback on the main thread, so each flow that waits for an ad goes on.
package com.calvetec.adutils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import adcallbacks.BannerAdCallback
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError

object AdSdk {
    private const val TAG = "AdSdk"
    private val main = Handler(Looper.getMainLooper())
    private fun noFill() = LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill")

    /** A native ad template. */
    class a_2 private constructor() {
        companion object a {
            fun a() = a_2()
            fun c() = a_2()
            fun f() = a_2()
            fun g() = a_2()
        }
    }

    /** Implemented by screens that host the SDK's app-open ads. */
    interface b_2

    /** The SDK's initialisation result. */
    interface c_2 {
        fun a()
        fun b(error: r2.d_2)
    }

    /** Initialises the SDK with its native ad placements; reports success. */
    fun s(
        application: Application, activity: Activity, versionCode: Int, root: View,
        bannerAdUnits: Map<String, String>?, configurations: HashMap<String, q2.d_2>, preloadCount: Int,
        callback: c_2, appOpenAdCallback: o2.g_2,
    ) {
        Log.d(TAG, "Initialised ${configurations.keys} for version $versionCode")
        main.post { callback.a() }
    }

    /** Sets up app-open ads for [adId]; none is served. */
    fun j(
        application: Application, adId: String, ctaId: String, waitInterval: Int,
        preCacheInterval: Boolean, preCacheTimeout: Int, showAdd: Boolean,
    ) {
        Log.d(TAG, "App-open ads for $ctaId: none served")
    }

    /** Loads an app-open ad: no fill. */
    fun w(activity: Activity, adUnitId: String, placement: String, preload: Boolean, callback: o2.a_2, isAdManager: Boolean, timeout: Int) {
        main.post { callback.b(noFill()) }
    }

    /** Loads (and shows) a native ad in [container]: no fill. */
    fun O(
        inflater: LayoutInflater, context: Context, lifecycle: Lifecycle, adUnitId: String, placement: String,
        container: ViewGroup, callback: o2.e_2?, template: a_2, mediaMaxHeight: Int, textSize: Int, backgroundColor: Int,
        titleColor: Int? = null, bodyColor: Int? = null, reloadDelay: Long = 0L, callToAction: String? = null,
        isLoadAndShow: Boolean = true, showLoadingMessage: Boolean = false, loadingText: String? = null,
        placeholder: View? = null, showAdLabel: Boolean = false, isAdManager: Boolean = false, timeout: Int = 6000,
    ) {
        main.post { callback?.a() }
    }

    /** Loads a banner into [container]: no fill. */
    fun B(
        activity: Activity, lifecycle: Lifecycle, container: ViewGroup, adUnitId: String, placement: String,
        size: AdSize, listener: BannerAdCallback?, loadingText: String? = null, placeholder: View? = null,
        textColor: Int = 0, loadingTextColor: Int = 0, backgroundColor: Int = 0, showLoadingText: Boolean = false,
        premiumUnlocked: Boolean = false, timeout: Int = 6000,
    ) {
        main.post { listener?.onAdFailedToLoad(noFill()) }
    }

    /** Loads and shows a rewarded ad for [userId] (server-side verification): no fill, told to [onFailedToLoad]. */
    fun loadRewardedAd(activity: Activity, adUnitId: String, userId: String?, onFailedToLoad: (LoadAdError) -> Unit) {
        main.post { onFailedToLoad(noFill()) }
    }

    /** Checks Play for an update of [versionCode]: none is offered. */
    fun q(activity: Activity, versionCode: Int, root: View, callback: o2.g_2) {
        Log.d(TAG, "No update for version $versionCode")
    }
}
