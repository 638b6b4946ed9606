/*
 * Pairs an update flag with a flag for granting a reward.
 */
package models

data class UpdateEvent(val shouldUpdate: Boolean, val giveReward: Boolean)
