/*
 * A UPI intent mode naming the app to open; its JSON adds targetApp to the type.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import org.json.JSONObject

data class UpiIntentPaymentMode(val targetApp: String) : PaymentMode(Type.UPI_INTENT) {
    override fun getJsonRepresentation(): JSONObject = super.getJsonRepresentation().put("targetApp", targetApp)
}
