/*
 * Base of the payment modes, whose JSON always carries the mode's type name.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import org.json.JSONObject

abstract class PaymentMode(val type: Type) {
    /**
     * The modes; each name is the mode's wire name.
     */
    enum class Type {
        PAY_PAGE,
        UPI_INTENT,
    }

    /**
     * Subclasses add their own fields to this object.
     */
    open fun getJsonRepresentation(): JSONObject = JSONObject().put("type", type.name)
}
