/*
 * A transaction given as order id, token and a typed payment mode, plus inherited headers.
 */
package com.valdano.intent.sdk.api.models.transaction

import com.valdano.intent.sdk.api.models.transaction.paymentMode.PaymentMode

data class TransactionRequest(
    val orderId: String,
    val token: String,
    val paymentMode: PaymentMode,
) : BaseTransactionRequest()
