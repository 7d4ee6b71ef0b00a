/*
 * Receives calls from JavaScript running in an Android WebView and passes OTP field detection,
 * submit results and resend results on to a BridgeCallback. The callback comes from the bundle
 * that init is given, so init has to run before anything is forwarded; until then callbackHandler
 * stays null and each call is only logged.
 */
package com.valdano.intent.sdk.eazyOtp.bridges

import android.webkit.JavascriptInterface
import core.ObjectFactory
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import bridge.BridgeCallback
import logging.AppLogger

class EazyOTPBridgeHandler : ObjectFactoryInitializationStrategy {
    var callbackHandler: BridgeCallback? = null

    @JavascriptInterface
    fun onJSElementsDetected(
        selectedTextBoxJs: String?,
        selectedSubmitJs: String?,
        selectedResendJs: String?
    ) {
        AppLogger.debug(
            TAG,
            "onJSElementsDetected: selectedTextBoxJs - $selectedTextBoxJs, selectedSubmitJs - $selectedSubmitJs, selectedResendJs - $selectedResendJs"
        )
        callbackHandler?.let {
            // The call is forwarded only when both the text box and submit selectors are present;
            // the resend selector may be null.
            if (selectedTextBoxJs != null && selectedSubmitJs != null)
                it.onOtpFieldsSelected(
                    selectedTextBoxJs,
                    selectedSubmitJs,
                    selectedResendJs
                )
        }
    }

    @JavascriptInterface
    fun onOtpSubmitted(error: String?) {
        AppLogger.debug(TAG, "onOtpSubmitted $error")
        callbackHandler?.let {
            // A null error is only logged and never reaches the callback.
            if (error != null) {
                it.onOtpSubmitted(error)
            }
        }
    }

    @JavascriptInterface
    fun onOtpResend(error: String?) {
        AppLogger.debug(TAG, "onOtpResend $error")
        callbackHandler?.let {
            if (error != null) {
                it.onOtpResend(error)
            }
        }
    }

    override fun init(
        objectFactory: ObjectFactory,
        initializationBundle: ObjectFactory.InitializationBundle?
    ) {
        // A null bundle or a missing key leaves the handler null; an entry of another type makes
        // the cast throw.
        callbackHandler = initializationBundle?.get(
            "EazyOTPBridgeHandlerCallback",
            null
        ) as BridgeCallback?
    }

    override fun isCachingAllowed(): Boolean {
        return true
    }

    companion object {
        const val TAG = "EazyOTPBridgeHandler"
    }
}
