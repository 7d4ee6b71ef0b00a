package sdkhelper

import com.valdano.intent.sdk.bridges.BridgeHandler
import com.valdano.intent.sdk.bridges.DataStore
import com.valdano.intent.sdk.eazyOtp.bridges.EazyOTPBridgeHandler
import core.ObjectFactory

object ObjectFactoryCleaner {
    /**
     * Drops the web view fragment's bridges from the store, so that none outlives the fragment.
     */
    @JvmStatic
    fun clean(objectFactory: ObjectFactory) {
        listOf(BridgeHandler::class.java, DataStore::class.java, EazyOTPBridgeHandler::class.java).forEach {
            ObjectFactory.objectStore.objects.remove(it.name)
        }
    }
}
