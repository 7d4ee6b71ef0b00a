/*
 * Starts the V1 pay call in a coroutine on the IO dispatcher, so the PaymentCallback methods run
 * on that background thread, not the main thread.
 */
package helper

import api.B2bPgV2Api
import callback.PaymentCallback
import com.valdano.intent.sdk.api.B2BPGRequest
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import common.PaymentSdkContext
import core.ObjectFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sdkhelper.ApiUrlResolver

/**
 * Makes the V1 pay call off the main thread and answers through the callback.
 */
class PaymentHelper : ObjectFactoryInitializationStrategy {
    private lateinit var objectFactory: ObjectFactory

    override fun init(objectFactory: ObjectFactory, initializationBundle: ObjectFactory.InitializationBundle?) {
        this.objectFactory = objectFactory
    }

    /**
     * Cached, so repeated objectFactory.get calls share one helper.
     */
    override fun isCachingAllowed(): Boolean = true

    fun startPaymentCall(request: B2BPGRequest?, sdkContext: PaymentSdkContext?, callback: PaymentCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            // A null request is still sent, with the header Bearer null and the body {}.
            val headers = mutableMapOf("Authorization" to "Bearer ${request?.token}")
            // X-MERCHANT-ID is added only when a merchant id is present.
            sdkContext?.merchantId?.let { headers["X-MERCHANT-ID"] = it }
            val response = B2bPgV2Api.send(
                ApiUrlResolver.resolveUrl(objectFactory, "/apis/pg", "/v1/sdk/pay"),
                request?.payload ?: "{}",
                headers
            )
            // Status 200 to 299 calls onSuccess with the body. Anything else, including a failed
            // connection with code -1, calls onFailure.
            if (response.success) {
                callback.onSuccess(response.payload)
            } else {
                callback.onFailure(response.payload, response.code)
            }
        }
    }
}
