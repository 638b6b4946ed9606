/*
 * Notified after a push reward claim has finished running.
 */
package callbacks

interface PushRewardCallback {
    fun onPushRewardComplete()
}
