/*
 * Receives a pay call's outcome: the body on success, or the body and status code on failure.
 */
package callback

interface PaymentCallback {
    fun onSuccess(response: String?)

    fun onFailure(response: String?, code: Int)
}
