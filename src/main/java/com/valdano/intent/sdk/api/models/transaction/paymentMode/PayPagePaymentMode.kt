/*
 * The single pay page mode; its JSON is only type PAY_PAGE.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

object PayPagePaymentMode : PaymentMode(Type.PAY_PAGE)
