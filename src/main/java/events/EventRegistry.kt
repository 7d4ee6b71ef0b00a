/*
 * publish keeps only the latest resend status, overwriting any earlier one.
 */
package events

/**
 * Values published by the pay page's steps, sent as params of the next Eazy OTP event.
 */
object EventRegistry {
    val events = LinkedHashMap<String, Any?>()

    @JvmStatic
    fun publish(resendStatus: String) {
        events["otpResendStatus"] = resendStatus
    }
}
