/*
 * Exposes sendResult to the pay page and forwards the page's result to the host activity.
 * ObjectFactory.create supplies the host through the bundle's bridgeCallback entry. The handler is
 * never cached, so each host gets its own.
 */
package com.valdano.intent.sdk.bridges

import android.webkit.JavascriptInterface
import bridge.BridgeCallbackHost
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import core.ObjectFactory
import logging.AppLogger

/**
 * The NativeSDK bridge: the pay page hands its result to the host activity through it.
 */
class BridgeHandler : ObjectFactoryInitializationStrategy {
    var bridgeCallback: BridgeCallbackHost? = null

    override fun init(objectFactory: ObjectFactory, initializationBundle: ObjectFactory.InitializationBundle?) {
        // A missing bundle or entry leaves bridgeCallback null, and results are then dropped. A
        // value of another type throws ClassCastException.
        bridgeCallback = initializationBundle?.get("bridgeCallback", null) as BridgeCallbackHost?
    }

    override fun isCachingAllowed(): Boolean = false

    @JavascriptInterface
    fun sendResult(result: String?) {
        AppLogger.debug("BridgeHandler", "pay page result received")
        bridgeCallback?.onWebViewResult(result)
    }
}
