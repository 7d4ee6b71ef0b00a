/*
 * Posts the whole pending queue as one batch, together with the merchant and app ids, through the
 * shared send.
 */
package sdkcore

import api.B2bPgV2Api
import core.EventDispatcher
import core.ObjectFactory
import logging.AppLogger
import org.json.JSONArray
import org.json.JSONObject
import sdkhelper.ApiUrlResolver

/**
 * Sends the queued events to the gateway; they are dropped once it accepts them and kept for the
 * next sync otherwise.
 */
class EventSyncWorker(private val objectFactory: ObjectFactory) {

    fun sync() {
        val pending = EventDispatcher.pendingEvents(objectFactory)
        // Copies the list under its own lock, so events that EventDispatcher adds during the send
        // are not in this batch.
        val events = synchronized(pending) { pending.toList() }
        // An empty queue sends nothing.
        if (events.isEmpty()) return
        val body = JSONObject()
            .put("merchantId", objectFactory.get<String>("com.valdano.android.sdk.MerchantId"))
            .put("appId", objectFactory.get<String>("com.valdano.android.sdk.AppId"))
            .put("events", JSONArray(events.map { it.toJson() }))
        val response = B2bPgV2Api.send(
            ApiUrlResolver.resolveUrl(objectFactory, "/apis/pg", "/v1/sdk/events"),
            body.toString(),
            emptyMap()
        )
        if (response.success) {
            // Removes only the sent events, matched by identity because Event does not override
            // equals; events added meanwhile stay for the next sync.
            pending.removeAll(events)
        } else {
            AppLogger.warn("EventSyncWorker", "events not synced, code ${response.code}")
        }
    }
}
