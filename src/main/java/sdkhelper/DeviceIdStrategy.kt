/*
 * Initialised by an ObjectFactory, which is allowed to cache it, this strategy reads the device's
 * ANDROID_ID secure setting.
 */
package sdkhelper

import android.provider.Settings
import core.ObjectFactory
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy

class DeviceIdStrategy : ObjectFactoryInitializationStrategy {

    private var objectFactory: ObjectFactory? = null
    /**
     * Evaluated once on first read, so init must run before getAndroidId; an earlier read keeps
     * null for good.
     */
    private val contextLazy by lazy { if (objectFactory != null) ObjectFactory.context else null }

    override fun init(objectFactory: ObjectFactory, initializationBundle: ObjectFactory.InitializationBundle?) {
        this.objectFactory = objectFactory
    }

    override fun isCachingAllowed(): Boolean {
        return true
    }

    fun getAndroidId(): String {
        return Settings.Secure.getString(contextLazy?.contentResolver, Settings.Secure.ANDROID_ID)
    }

}
