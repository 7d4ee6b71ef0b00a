/*
 * Holds the state shared by the payment view models: the helper, values from the launch bundle,
 * the last raw response and two LiveData streams. A subclass starts the call through
 * startPaymentCall and then routes the reply into onApiCallSuccess or onApiCallFailure. Success
 * goes through the subclass's parseResponse, and both paths post a PgResult.ApiResponse and set
 * loading to false. Each step also dispatches an analytics event; any exception while sending it
 * is logged and dropped so the payment flow continues.
 */
package app.pg.viewmodel

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Parcelable

import androidx.annotation.CallSuper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import core.EventDispatcher
import core.ObjectFactory
import core.SdkContext

import logging.AppLogger

import common.PaymentSdkContext

import helper.PaymentHelper

import result.PaymentResult
import pgresult.PgResult

abstract class PaymentBaseViewModel(
    val objectFactory: ObjectFactory, bundle: Bundle?
) : ViewModel() {
    val helper: PaymentHelper = objectFactory.get(PaymentHelper::class.java)
    val openIntentWithApp: String? = bundle?.getString("openIntentWithApp")
    val sdkContext = bundle?.getParcelable<Parcelable>("sdk_context") as? PaymentSdkContext
    /**
     * This is set to the raw success body before parsing, and failure paths leave it unchanged.
     */
    var response: String? = null

    val resultLiveData = MutableLiveData<PgResult>()
    val loadingLiveData = MutableLiveData(false)

    /**
     * CallSuper requires overrides to call this method, which sends the start event; both
     * subclasses here call it before launching their request.
     */
    @CallSuper
    open fun startPaymentCall() {
        try {
            val eventDispatcher = SdkContext.requireObjectFactory().get(EventDispatcher::class.java)
            eventDispatcher.dispatch(eventDispatcher.createEvent("B2B_PG_API_CALL_STARTED"))
        } catch (e: Exception) {
            AppLogger.error("EventDebug", "error in send event", e)
        }
    }

    abstract fun parseResponse(response: String?): PaymentResult

    fun onApiCallSuccess(response: String?) {
        this.response = response

        try {
            val eventDispatcher = SdkContext.requireObjectFactory().get(EventDispatcher::class.java)
            eventDispatcher.dispatch(eventDispatcher.createEvent("B2B_PG_API_CALL_SUCCESS"))
        } catch (e: Exception) {
            AppLogger.error("EventDebug", "error in send event", e)
        }
        val parsedResponse = parseResponse(response)

        // postValue is used because these handlers can run on a background thread, as they do from
        // the IO coroutine in PgV2ViewModel; LiveData then delivers the value on the main thread.
        resultLiveData.postValue(PgResult.ApiResponse(parsedResponse))
        loadingLiveData.postValue(false)
    }

    fun onApiCallFailure(response: String?, code: Int) {
        val systemService = ObjectFactory.context.getSystemService(Context.CONNECTIVITY_SERVICE)
        // activeNetworkInfo is null when there is no active network, and that case counts as
        // disconnected.
        val isConnected =
            (systemService as ConnectivityManager).activeNetworkInfo?.isConnectedOrConnecting == true
        // Without a network the reported message is replaced; otherwise a missing message gets a generic one
        val errorMsg =
            if (isConnected.not()) "Network unavailable." else response ?: "Something went wrong: $code"

        // For example, code 500 with a null body while online gives the error "Something went
        // wrong: 500", and when offline any body is reported as "Network unavailable."; the code
        // is sent as its decimal string.
        val eventParams = mapOf("responseCode" to code.toString(), "error" to errorMsg)
        try {
            val eventDispatcher = SdkContext.requireObjectFactory().get(EventDispatcher::class.java)
            val eventBuilder = eventDispatcher.createEvent("B2B_PG_API_CALL_FAILED")
            for ((key, value) in eventParams) {
                eventBuilder.addParam(key, value)
            }
            eventDispatcher.dispatch(eventBuilder)
        } catch (e: Exception) {
            AppLogger.error("EventDebug", "error in send event", e)
        }
        // Failures are also posted as PgResult.ApiResponse, wrapping PaymentResult.Error, so
        // observers read a single state type.
        resultLiveData.postValue(PgResult.ApiResponse(PaymentResult.Error(errorMsg, code)))
        loadingLiveData.postValue(false)
    }

    companion object {
        /**
         * JvmStatic exposes this as a static method to Java callers, so the event can be sent
         * without a view model instance; a null intentUri or targetPackageName is passed to
         * addParam unchanged.
         */
        @JvmStatic
        fun sendOpenAppFailedEvent(intentUri: String?, targetPackageName: String?, failureReason: String) {
            val eventParams = mapOf("intentUri" to intentUri, "targetPackageName" to targetPackageName, "failureReason" to failureReason)
            try {
                val eventDispatcher = SdkContext.requireObjectFactory().get(EventDispatcher::class.java)
                val eventBuilder = eventDispatcher.createEvent("B2B_PG_OPEN_APP_FOR_INTENT_FAILED")
                for ((key, value) in eventParams) {
                    eventBuilder.addParam(key, value)
                }
                eventDispatcher.dispatch(eventBuilder)
            } catch (e: Exception) {
                AppLogger.error("EventDebug", "error in send event", e)
            }
        }
    }
}
