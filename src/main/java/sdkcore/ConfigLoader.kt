/*
 * Fetches the config with a GET that carries the merchant id, and stores the parsed body in the
 * factory.
 */
package sdkcore

import api.B2bPgV2Api
import core.ObjectFactory
import logging.AppLogger
import org.json.JSONObject
import sdkhelper.ApiUrlResolver

/**
 * Loads the SDK's config from the gateway and keeps it in the factory under "sdkConfig".
 */
class ConfigLoader(private val objectFactory: ObjectFactory) {

    fun load() {
        // An absent merchant id is sent as an empty header value.
        val response = B2bPgV2Api.send(
            ApiUrlResolver.resolveUrl(objectFactory, "/apis/pg", "/v1/sdk/config"),
            null,
            mapOf("X-MERCHANT-ID" to objectFactory.get<String>("com.valdano.android.sdk.MerchantId").orEmpty())
        )
        if (response.success && response.payload != null) {
            // A success body that is not a JSON object throws JSONException from load.
            objectFactory.put("sdkConfig", JSONObject(response.payload))
        } else {
            // On failure any earlier sdkConfig is left in place.
            AppLogger.warn("ConfigLoader", "config not loaded, code ${response.code}")
        }
    }
}
