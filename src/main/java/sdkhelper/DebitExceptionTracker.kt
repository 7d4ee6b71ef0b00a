/*
 * Reports debit failures as DEBIT_EXCEPTION events through the EventDispatcher taken from the
 * SDK's object factory. sendDebitException builds the parameters and sendEvent dispatches them,
 * catching any Exception so callers never see a failure.
 */
package sdkhelper

import logging.AppLogger
import core.EventDispatcher
import core.SdkContext
import events.Event

object DebitExceptionTracker {
    fun sendDebitException(exceptionName: FailureType, exceptionPlace: Int) {
        val map = mapOf(
            "exceptionName" to exceptionName.name,
            "exceptionPlace" to (if (exceptionPlace != 0) {
                ExceptionLocator.locate(exceptionPlace)
            } else null).orEmpty()
        )
        sendEvent("DEBIT_EXCEPTION", map)
    }

    private fun sendEvent(eventName: String, paramsToAdd: Map<String, String>?) {
        try {
            val eventDispatcher: EventDispatcher = SdkContext.requireObjectFactory().get(
                EventDispatcher::class.java
            )
            val event: Event = eventDispatcher.createEvent(eventName)
            if (!paramsToAdd.isNullOrEmpty()) {
                for ((key, value) in paramsToAdd) {
                    event.addParam(key, value)
                }
            }
            eventDispatcher.dispatch(event)
        } catch (error: Exception) {
            // Failures are only logged; the event is lost.
            AppLogger.error("EventDebug", "error in send event", error)
        }
    }

    enum class FailureType {
        TRANSACTION_VIEW_NOT_FOUND,
        ACTIVITY_DIED,
        ACTIVITY_FINISHING,
        APP_NOT_PRESENT,
    }
}
