/*
 * An in-memory string store that the pay page reads and writes. save overwrites an existing key,
 * get returns null for a missing one, and the concurrent map lets bridge calls share it across
 * threads.
 */
package com.valdano.intent.sdk.bridges

import android.webkit.JavascriptInterface
import java.util.concurrent.ConcurrentHashMap

/**
 * The NativeStore bridge: the pay page's string key/value store.
 */
class DataStore {
    private val values = ConcurrentHashMap<String, String>()

    @JavascriptInterface
    fun save(key: String, value: String) {
        values[key] = value
    }

    @JavascriptInterface
    fun get(key: String): String? = values[key]
}
