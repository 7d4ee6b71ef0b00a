package sdksetup

import com.valdano.intent.sdk.api.PhonePeInitException
import core.EventDispatcher
import core.ObjectFactory

object SdkSetup {
    const val TAG = "SdkSetup"

    /**
     * Checks what init put in the factory and readies the event queue that the later steps use.
     */
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun setup(objectFactory: ObjectFactory) {
        if (objectFactory.get<String>("com.valdano.android.sdk.MerchantId").isNullOrBlank()) {
            throw PhonePeInitException("merchant id is blank")
        }
        EventDispatcher.pendingEvents(objectFactory)
    }
}
