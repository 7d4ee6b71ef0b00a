/*
 * Runs a B2B payment request taken from the launch bundle and turns the JSON reply into a
 * PaymentResult. startPaymentCall passes the request, the SDK context and this view model, acting
 * as the PaymentCallback, to the shared helper. onSuccess and onFailure forward the reply to the
 * base class, which calls parseResponse and posts the outcome to LiveData. Parsing reads
 * data.instrumentResponse and returns the first match among UPI collect, an intent URL and a
 * redirect URL.
 */
package app.pg.viewmodel

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import core.ObjectFactory

import com.valdano.intent.sdk.api.B2BPGRequest

import common.PayPageContext

import callback.PaymentCallback

import b2b.JsonResponse

import result.PaymentResult

import org.json.JSONObject

class B2BPaymentViewModel(
    objectFactory: ObjectFactory, bundle: Bundle?
) : PaymentBaseViewModel(objectFactory, bundle), PaymentCallback {
    /**
     * The value is null when the bundle is missing, has no "request" entry, or holds another
     * Parcelable type, because the safe cast yields null instead of throwing.
     */
    val b2bRequest = bundle?.getParcelable<Parcelable>("request") as? B2BPGRequest

    override fun startPaymentCall() {
        super.startPaymentCall()
        helper.startPaymentCall(b2bRequest, sdkContext, this)
    }

    override fun onSuccess(response: String?) {
        onApiCallSuccess(response)
    }


    override fun onFailure(response: String?, code: Int) {
        onApiCallFailure(response, code)
    }

    override fun parseResponse(response: String?): PaymentResult {
        return PayPageContext.fromJsonString(response, objectFactory, JsonResponse::class.java)?.run {
            // Only an explicit false returns Unsupported here; a missing success key falls through
            // to the instrumentResponse checks.
            if (get("success") as Boolean? == false) {
                return PaymentResult.Unsupported(response)
            }

            val getType = {
                PayPageContext.getOrNull(
                    PayPageContext.getOrNull(get("data") as JSONObject?, "instrumentResponse") as JSONObject?, "type"
                ) as String?
            }

            // The type is checked first, so a type of "upi_collect" in any letter case returns
            // UpiCollect even when an intentUrl is also present.
            if (getType()?.equals("UPI_COLLECT", true) == true) {
                return PaymentResult.UpiCollect
            }

            val intentUrl = PayPageContext.getOrNull(
                PayPageContext.getOrNull(get("data") as JSONObject?, "instrumentResponse") as JSONObject?, "intentUrl"
            ) as String?
            if (intentUrl.isNullOrBlank().not()) {
                // The preceding non-blank check ensures intentUrl is non-null here; the app string
                // falls back to an empty string when openIntentWithApp was not in the bundle.
                return PaymentResult.Intent(intentUrl!!, openIntentWithApp ?: "")
            }

            val redirectUrl =
                PayPageContext.getOrNull(
                    PayPageContext.getOrNull(
                        PayPageContext.getOrNull(get("data") as JSONObject?, "instrumentResponse") as JSONObject?,
                        "redirectInfo"
                    ) as JSONObject?,
                    "url"
                ) as String?
            if (redirectUrl.isNullOrBlank()) {
                return PaymentResult.Unsupported(response)
            } else {
                return PaymentResult.Redirect(redirectUrl)
            }
        } ?: PaymentResult.Unsupported(response)
    }

    class Factory(val objectFactory: ObjectFactory, val bundle: Bundle?) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, and the new view model is cast to T without a check.
            return B2BPaymentViewModel(objectFactory, bundle) as T
        }
    }
}
