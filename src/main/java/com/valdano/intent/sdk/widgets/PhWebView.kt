/*
 * A web view that turns on JavaScript at construction. The JvmOverloads constructors let it be
 * inflated from layout XML.
 */
package com.valdano.intent.sdk.widgets

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The pay page's web view; JavaScript is on, since the page talks to the SDK through its bridges.
 */
class PhWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
    }
}
