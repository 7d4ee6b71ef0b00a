/*
 * Holds nullable context and callback strings; @Keep protects the class from removal or renaming
 * during code shrinking.
 */
package com.valdano.intent.sdk.bridges.models

import androidx.annotation.Keep

@Keep
data class WebIntentData(
    val context: String?,
    val callback: String?
)
