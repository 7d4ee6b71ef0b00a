/*
 * The actions a pay call's answer can ask for: UPI collect, opening an intent URL in an optional
 * package, redirecting, reporting unsupported, or an error with its code.
 */
package result

/**
 * What a pay call's answer asks the activity to do.
 */
sealed class PaymentResult {
    object UpiCollect : PaymentResult()

    data class Intent(val url: String, val packageName: String?) : PaymentResult()

    data class Redirect(val url: String?) : PaymentResult()

    data class Unsupported(val message: String?) : PaymentResult()

    data class Error(val message: String?, val code: Int) : PaymentResult()
}
