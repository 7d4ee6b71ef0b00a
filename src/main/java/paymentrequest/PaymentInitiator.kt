/*
 * Starts a payment flow. It records the merchant order id globally and on the given factory, then
 * launches the chosen flow type with a string map.
 */
package paymentrequest

import core.ObjectFactory
import core.SdkContext
import sdkhelper.PaymentFlowLauncher
import sdkhelper.PaymentFlowType

object PaymentInitiator {
    @JvmStatic
    fun initiatePayment(
        objectFactory: ObjectFactory,
        orderId: String,
        packageName: String?,
        paymentModeType: String,
        merchantRequest: String,
        sdkApiName: PaymentFlowType
    ) {
        ObjectFactory.putAttribute("merchantOrderId", orderId)
        SdkContext.attachOrderId(objectFactory, orderId)

        val bundle = mapOf(
            "merchantRequest" to merchantRequest,
            "packageName" to (packageName ?: ""),
            "paymentModeType" to paymentModeType
        )
        PaymentFlowLauncher.launch(sdkApiName, bundle)
    }
}
