/*
 * Sends one flow-started event through the factory's event dispatcher, then writes a debug log
 * line.
 */
package sdkhelper

import core.EventDispatcher
import core.SdkContext
import logging.AppLogger

object PaymentFlowLauncher {
    /**
     * Records the start of a payment flow as one event carrying the flow's params.
     */
    @JvmStatic
    fun launch(type: PaymentFlowType, params: Map<String, String>) {
        // Needs SdkContext to already hold an object factory, so this runs only after init.
        val eventDispatcher = SdkContext.requireObjectFactory().get(EventDispatcher::class.java)
        val event = eventDispatcher.createEvent("SDK_PAYMENT_FLOW_STARTED")
        // The type's name is added first, then each caller param in the map's iteration order.
        event.addParam("sdkApiName", type.name)
        params.forEach { (key, value) -> event.addParam(key, value) }
        eventDispatcher.dispatch(event)
        AppLogger.debug("PaymentFlowLauncher", "started flow ${type.name}")
    }
}
