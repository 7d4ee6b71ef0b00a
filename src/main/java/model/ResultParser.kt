/*
 * Turns the UPI app's result extras into JSON, with each value converted by JSONObject.wrap. For
 * example, Status SUCCESS and txnId T1 become an object with those two keys. An absent or empty
 * bundle gives null.
 */
package model

import android.content.Intent
import org.json.JSONObject

object ResultParser {
    /**
     * The extras that the UPI app returned, as JSON; null when it returned none.
     */
    @JvmStatic
    fun parse(data: Intent?): JSONObject? {
        val extras = data?.extras ?: return null
        if (extras.isEmpty) return null
        return JSONObject().apply {
            extras.keySet().forEach { key -> put(key, JSONObject.wrap(extras.get(key))) }
        }
    }
}
