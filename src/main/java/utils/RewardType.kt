package utils

/** What the reward ad is watched for: more data or more VPN time. */
enum class RewardType {
    /**
     * Started together with the UsageType of the same name.
     */
    DATA,
    DURATION,
}
