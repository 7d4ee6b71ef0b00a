/*
 * Rejects a factory whose merchant id entry is missing, empty or only whitespace by throwing the
 * init exception.
 */
package sdksetup

import com.valdano.intent.sdk.api.PhonePeInitException
import core.ObjectFactory

object SdkSetup {
    const val TAG = "SdkSetup"

    /**
     * Checks that init gave the factory a merchant id, which the config load and event sync send.
     */
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun setup(objectFactory: ObjectFactory) {
        // isNullOrBlank treats a missing entry, an empty string and a single space the same way.
        if (objectFactory.get<String>("com.valdano.android.sdk.MerchantId").isNullOrBlank()) {
            throw PhonePeInitException("merchant id is blank")
        }
    }
}
