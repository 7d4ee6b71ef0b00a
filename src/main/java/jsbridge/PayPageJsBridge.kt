/*
 * Returns whatever JSON was set in contextJson, or null before it is set.
 */
package jsbridge

import android.webkit.JavascriptInterface

/**
 * The PayPageContext bridge: gives the pay page the SDK's context as JSON.
 */
class PayPageJsBridge {
    var contextJson: String? = null

    @JavascriptInterface
    fun getContext(): String? = contextJson
}
