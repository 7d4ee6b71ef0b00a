package com.valdano.intent.sdk.api.models.transaction.primitive

import com.valdano.intent.sdk.api.models.transaction.BaseTransactionRequest

/**
 * A transaction given as the merchant's request JSON, whose "paymentMode" holds the mode.
 */
data class TransactionRequest(
    val orderId: String,
    val token: String,
    val targetAppPackageName: String?,
    val requestJSON: String,
) : BaseTransactionRequest()
