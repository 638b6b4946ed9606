package utils

/** The rewards configured in remote config (set by the splash screen). */
object UsageReward {
    var data = 0L
    var duration = 0
    var message: String? = null
}

object RatingReward {
    var data = 0L
    var duration = 0L
    var message: String? = null
    var showReward = true
    var isPremium = false
    var validity = 1
}

object LoginReward {
    var data = 0L
    var duration = 0L
    var message: String? = null
    var validity = 1
    var showReward = false
    var type = "dataAndDuration"
    var rewardNormalLogIn = false
}

object GeneralReward {
    var data = 0L
    var duration = 0L
    var message: String? = null
    var isPremium = false
    var validity = 1
    var showReward = false
}

/** The login reward as home and sign-in read it. */
object RewardConfig2 {
    fun getRewardType(): String = LoginReward.type
    fun getDataReward(): Long = LoginReward.data
    fun getDurationReward(): Long = LoginReward.duration
    fun isLoginRewardEnabled(): Boolean = LoginReward.showReward
}

/** The reward a push message carries (set when the message arrives). */
object PushReward {
    var rewardType = ""
    var duration = 0L
    var dataLimit = 0L
    var premiumExpiry = ""
}

enum class RewardSource { LOGIN, PUSH }

/** Servers that free users may use (remote config). */
object FreeServers {
    var servers: MutableList<String> = ArrayList()
}

/** Domains that bypass the VPN. */
object TunnelingExceptions {
    val domains: MutableSet<String> = LinkedHashSet()
}
