/*
 * Builds the pay page's context JSON from the factory when it is created: merchant, flow, order
 * and app ids.
 */
package model

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import common.PayPageContext
import core.ObjectFactory

/**
 * The context that the pay page reads through the PayPageContext bridge: the ids of the flow.
 */
class PayPageContextRequest : PayPageContext(), ObjectFactoryInitializationStrategy {

    override fun init(objectFactory: ObjectFactory, initializationBundle: ObjectFactory.InitializationBundle?) {
        // JSONObject.put with a null value removes the key, so a missing id is simply absent.
        jsonObject.put("merchantId", objectFactory.get<String>("com.valdano.android.sdk.MerchantId"))
        jsonObject.put("flowId", objectFactory.get<String>("flowId"))
        jsonObject.put("orderId", objectFactory.get<String>("orderId"))
        jsonObject.put("appId", objectFactory.get<String>("com.valdano.android.sdk.AppId"))
    }

    /**
     * Never cached, so each create reflects the ids current at that moment.
     */
    override fun isCachingAllowed(): Boolean = false
}
