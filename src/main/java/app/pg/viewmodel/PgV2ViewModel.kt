/*
 * Makes the version-two payment API call on a coroutine, without a callback helper, and parses the
 * flat JSON reply into a PaymentResult. startPaymentCall launches the call on the IO dispatcher
 * inside a scope tied to job. The outcome reaches the base class's success or failure handler from
 * that background thread. onCleared cancels job, so a pending call stops when the view model is
 * discarded.
 */
package app.pg.viewmodel

import android.os.Bundle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import core.ObjectFactory

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import common.PayPageContext

import request.B2bPgV2RequestInternal

import api.B2bPgV2Api

import network.ApiType
import network.PaymentResponse

import logging.AppLogger

import result.PaymentResult

class PgV2ViewModel(objectFactory: ObjectFactory, bundle: Bundle?) : PaymentBaseViewModel(objectFactory, bundle) {
    /**
     * Construction throws if the bundle or its "request" entry is missing.
     */
    val request = bundle?.getParcelable<B2bPgV2RequestInternal>("request")!!

    val job: CompletableJob = Job()
    val scope = CoroutineScope(Dispatchers.Main + job)

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    override fun startPaymentCall() {
        super.startPaymentCall()
        scope.launch(Dispatchers.IO) {
            AppLogger.debug("APIHelperV2", "starting pg payment api call")
            // The response's success flag alone decides the path; payload goes to either handler,
            // and code goes only to the failure handler.
            val response = B2bPgV2Api.call(objectFactory, request, ApiType.PG_V2)
            if (response.success) {
                AppLogger.debug("PgV2Vm", "api call success")
                onApiCallSuccess(response.payload)
            } else {
                AppLogger.debug("PgV2Vm", "api call failure")
                onApiCallFailure(response.payload, response.code)
            }
        }
    }

    override fun parseResponse(response: String?): PaymentResult {
        return PayPageContext.fromJsonString(response, objectFactory, PaymentResponse::class.java)?.run {
            val getType = { get("paymentModeType") as String? }
            // Keys are read at the top level in the order paymentModeType, intentUrl, then
            // redirectUrl. A case-insensitive UPI_COLLECT wins over any URL, and a reply with
            // neither URL yields Unsupported.
            if (getType()?.equals("UPI_COLLECT", true) == true) {
                PaymentResult.UpiCollect
            } else {
                val intentUrl = get("intentUrl") as String?
                when {
                    intentUrl.isNullOrBlank().not() -> PaymentResult.Intent(intentUrl ?: "", openIntentWithApp ?: "")
                    else -> (get("redirectUrl") as String?).let { redirectUrl ->
                        if (redirectUrl.isNullOrBlank()) PaymentResult.Unsupported(response)
                        else PaymentResult.Redirect(redirectUrl)
                    }
                }
            }
        } ?: PaymentResult.Unsupported(response)
    }

    class Factory(val objectFactory: ObjectFactory, val bundle: Bundle?) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, and the new view model is cast to T without a check.
            return PgV2ViewModel(objectFactory, bundle) as T
        }
    }
}
