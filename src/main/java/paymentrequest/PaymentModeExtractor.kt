/*
 * Reads paymentMode.type from a JSON request string and returns an empty string when that value is
 * missing or cannot be read.
 */
package paymentrequest

import logging.AppLogger
import org.json.JSONObject

object PaymentModeExtractor {
    @JvmStatic
    fun extractPaymentModeType(requestJSON: String?): String {
        var paymentModeType = ""
        try {
            // Null or invalid JSON, or a missing paymentMode object, throws here. The catch keeps
            // the empty default.
            paymentModeType = JSONObject(requestJSON).optJSONObject("paymentMode").optString("type", "")
        } catch (e: Exception) {
            AppLogger.error("B2bPgV2SimpleImpl", "error while extracting payment mode type from json req : ${e.message}")
        }
        AppLogger.info("B2bPgV2SimpleImpl", "extracted paymentModeType = $paymentModeType")
        return paymentModeType
    }
}
