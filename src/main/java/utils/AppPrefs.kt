package utils

import android.content.Context
import models.PremiumPlan
import models.RatingOption
import orange.vpn.free.proxy.R
import orange.vpn.free.proxy.data.dto.server.ResponseGetServers

/** The app's settings and the user's limits for this run, filled from remote config, billing and the backend. */
object AppPrefs {
    private var premium = false
    private var loggedIn = false
    private var loginRewardAvailable = true
    private var servers: ArrayList<ResponseGetServers.Result>? = null
    private var premiumPlans: ArrayList<PremiumPlan>? = null
    private var defaultPlanIndex = 0
    private var subscribed = false
    private var createUserFailed = false

    private var dataLimit = 0.0
    private var dataRemaining = 0.0
    private var durationLimit = 0
    private var duration = 0

    fun setPremium(value: Boolean) { premium = value }
    fun isPremium(): Boolean = premium

    fun setLoggedIn(value: Boolean) { loggedIn = value }

    /** Ads are shown to free users; the SDK is told whether they come through Ad Manager (remote config). */
    fun isAdsEnabled(): Boolean = !premium
    fun isNativeAdEnabled(): Boolean = !premium
    fun isAppOpenAdEnabled(): Boolean = !premium
    fun isUpdateCheckEnabled(): Boolean = true
    var isAdManager = false
    var isAdsInitialized = false

    /** What the remote ping config asks the connection to report. */
    var isPingRequired = false
    var isDataConsumedRequired = false
    var isLogsRequired = false

    /** The login reward is given once. */
    fun isLoginRewardAvailable(): Boolean = loginRewardAvailable
    fun setLoginRewardAvailable(value: Boolean) { loginRewardAvailable = value }

    /** The backend's server list, pinged. */
    fun saveServers(list: List<ResponseGetServers.Result>) { servers = ArrayList(list) }
    fun getServers(): List<ResponseGetServers.Result>? = servers

    /** Billing's plans; the list is kept as given, so plans added to it later are seen too. */
    fun setPremiumPlans(plans: ArrayList<PremiumPlan>) { premiumPlans = plans }
    fun getPremiumPlans(): ArrayList<PremiumPlan>? = premiumPlans
    /** The plan preselected on the premium screen (remote config "best_buy"). */
    fun setDefaultPlanIndex(index: Int) { defaultPlanIndex = index }
    fun getDefaultPlanIndex(): Int = defaultPlanIndex

    fun getRatingOptions(context: Context): List<RatingOption> =
        context.resources.getStringArray(R.array.rating_options).map { RatingOption(it) }

    fun setSubscribed(value: Boolean) { subscribed = value }
    fun isSubscribed(): Boolean = subscribed
    /** Whether the backend's subscription flag is taken over when the user is created. */
    fun isSubscriptionEnabled(): Boolean = true

    fun setCreateUserFailed(value: Boolean) { createUserFailed = value }

    fun setDataLimit(bytes: Double) { dataLimit = bytes }
    fun getDataLimit(): Double = dataLimit
    fun setDataRemaining(bytes: Double) { dataRemaining = bytes }
    fun getDataRemaining(): Double = dataRemaining

    fun setDurationLimit(seconds: Int) { durationLimit = seconds }
    fun getDurationLimit(): Int = durationLimit
    /** The VPN time left, in seconds. */
    fun setDuration(seconds: Int) { duration = seconds }
    fun getDuration(): Int = duration
    val durationUsed: Long get() = (durationLimit - duration).toLong()
}
