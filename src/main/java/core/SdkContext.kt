/*
 * Holds the factory that init stores, and writes the current flow and order ids into it, where
 * EventDispatcher and PayPageContextRequest read them.
 */
package core

import com.valdano.intent.sdk.api.PhonePeInitException
import com.valdano.intent.sdk.api.models.PhonePeEnvironment

object SdkContext {
    lateinit var objectFactory: ObjectFactory

    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun requireObjectFactory(): ObjectFactory {
        // Any use before objectFactory is set throws the init exception.
        if (!this::objectFactory.isInitialized) {
            throw PhonePeInitException("SDK is not initialized, call init first")
        }
        return objectFactory
    }

    @JvmStatic
    fun startFlow(objectFactory: ObjectFactory, flowId: String) {
        objectFactory.put("flowId", flowId)
    }

    @JvmStatic
    fun attachOrderId(objectFactory: ObjectFactory, orderId: String) {
        objectFactory.put("orderId", orderId)
    }

    @JvmStatic
    fun getEnvironment(objectFactory: ObjectFactory): PhonePeEnvironment =
        objectFactory.get<PhonePeEnvironment>("merchantSdkEnv") ?: PhonePeEnvironment.RELEASE
}
