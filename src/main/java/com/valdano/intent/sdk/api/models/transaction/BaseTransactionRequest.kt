/*
 * Holds optional headers that both transaction request types inherit; null means none.
 */
package com.valdano.intent.sdk.api.models.transaction

/**
 * Extra HTTP headers that the pay call sends along with a transaction's request.
 */
abstract class BaseTransactionRequest {
    var headers: Map<String, String>? = null
}
