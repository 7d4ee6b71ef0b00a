/*
 * Two outcomes: Result carries the transaction result, cancel flag and extras, and ApiResponse
 * wraps the pay call's parsed answer.
 */
package pgresult

import android.os.Bundle
import result.PaymentResult

/**
 * What B2bPgActivity observes: the pay call's answer, or the result that goes to the merchant.
 */
sealed class PgResult {
    data class Result(val txnResult: String?, val cancelled: Boolean?, val extras: Bundle?) : PgResult()

    data class ApiResponse(val response: PaymentResult?) : PgResult()
}
