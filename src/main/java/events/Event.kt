/*
 * An event: a name plus params kept in insertion order, serialized as eventName and params.
 */
package events

import org.json.JSONObject

class Event(val name: String) {
    val params = LinkedHashMap<String, Any?>()

    fun addParam(key: String, value: Any?) {
        params[key] = value
    }

    fun toJson(): JSONObject = JSONObject().put("eventName", name).put("params", JSONObject(params))
}
