package utils

/** The app's settings and the user's limits for this run, filled from remote config, billing and the backend. */
object AppPrefs {
    private var subscribed = false
    private var createUserFailed = false

    private var dataLimit = 0.0
    private var dataRemaining = 0.0
    private var durationLimit = 0
    private var duration = 0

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
