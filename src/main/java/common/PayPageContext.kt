/*
 * Wraps a JSONObject that subclasses use as their model: values are read by key, and the whole
 * object is written back as text. fromJsonString builds the subclass through ObjectFactory.create
 * and then replaces its JSON.
 */
package common

import core.ObjectFactory
import org.json.JSONException
import org.json.JSONObject

/**
 * Base of the SDK's JSON models: a JSON object read by key.
 */
open class PayPageContext {
    var jsonObject = JSONObject()

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): T? = getOrNull(jsonObject, key) as T?

    fun toJsonString(): String = jsonObject.toString()

    companion object {
        /**
         * The model of the given class over the JSON, or null for null or unparseable JSON.
         */
        @JvmStatic
        fun <T : PayPageContext> fromJsonString(json: String?, objectFactory: ObjectFactory, cls: Class<T>): T? {
            if (json == null) return null
            return try {
                val parsed = JSONObject(json)
                // The parsed JSON replaces whatever init put into jsonObject. A class that allows
                // caching was stored as this same instance, so the cached copy holds the parsed
                // JSON too.
                objectFactory.create(cls).apply { jsonObject = parsed }
            } catch (e: JSONException) {
                null
            }
        }

        /**
         * The value under the key, or null when the object or the key is missing or the value is
         * JSON null.
         */
        @JvmStatic
        fun getOrNull(jsonObject: JSONObject?, key: String): Any? =
            jsonObject?.opt(key)?.takeUnless { it == JSONObject.NULL }
    }
}
