/*
 * Removes the OTP bridge entry, keyed by the bridge's fully qualified class name, from the object
 * store held by the ObjectFactory companion, so later lookups no longer find it.
 */
package sdkhelper

import com.valdano.intent.sdk.eazyOtp.bridges.EazyOTPBridgeHandler
import core.ObjectFactory

object ObjectFactoryCleaner {
    /**
     * Drops the web view fragment's cached OTP bridge, which holds the fragment, from the store.
     */
    @JvmStatic
    fun clean(objectFactory: ObjectFactory) {
        ObjectFactory.objectStore.objects.remove(EazyOTPBridgeHandler::class.java.name)
    }
}
