/*
 * ObjectFactory.create calls init right after construction, then asks isCachingAllowed whether to
 * store the instance under its class name.
 */
package com.valdano.intent.sdk.core

import core.ObjectFactory

/**
 * A class that ObjectFactory initializes after building it, and keeps when caching is allowed.
 */
interface ObjectFactoryInitializationStrategy {
    fun init(objectFactory: ObjectFactory, initializationBundle: ObjectFactory.InitializationBundle?)

    fun isCachingAllowed(): Boolean
}
