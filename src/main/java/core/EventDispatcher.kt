/*
 * Stamps events with the flow, merchant and order ids held in the factory, then appends them to a
 * shared pending list that EventSyncWorker later drains. The list lives in the object store, so
 * every factory instance and every cached dispatcher sees the same queue.
 */
package core

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import events.Event
import java.util.Collections

/**
 * Queues events in the factory's store, from where EventSyncWorker sends them to the gateway.
 */
class EventDispatcher : ObjectFactoryInitializationStrategy {
    private lateinit var objectFactory: ObjectFactory

    override fun init(objectFactory: ObjectFactory, initializationBundle: ObjectFactory.InitializationBundle?) {
        this.objectFactory = objectFactory
    }

    /**
     * Cached, so objectFactory.get on this class returns the same dispatcher.
     */
    override fun isCachingAllowed(): Boolean = true

    fun createEvent(name: String): Event = Event(name)

    fun dispatch(event: Event) {
        // Ids are read at dispatch time, so an event carries whatever flow and order were current
        // then; a missing id is null.
        event.addParam("flowId", objectFactory.get<String>("flowId"))
        event.addParam("merchantId", objectFactory.get<String>("com.valdano.android.sdk.MerchantId"))
        event.addParam("orderId", objectFactory.get<String>("orderId"))
        pendingEvents(objectFactory).add(event)
    }

    companion object {
        private const val KEY_PENDING_EVENTS = "pendingEvents"

        @JvmStatic
        fun pendingEvents(objectFactory: ObjectFactory): MutableList<Event> =
            synchronized(ObjectFactory.objectStore.objects) {
                objectFactory.get(KEY_PENDING_EVENTS)
                    ?: Collections.synchronizedList(ArrayList<Event>()).also {
                        objectFactory.put(KEY_PENDING_EVENTS, it)
                    }
            }
    }
}
