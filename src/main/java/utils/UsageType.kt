package utils

/** The free allowance that ran out, so a reward ad is offered before connecting. */
enum class UsageType {
    DATA,
    DURATION,
}
