/*
 * Exposes the SDK's merchant entry points: one call sets up shared state, and the others open the
 * payment screen. init must run first. It builds an ObjectFactory, publishes it through SdkContext
 * with the merchant id, environment and app id, and starts loading config in the background. Each
 * transaction call reads that same factory, stores the order token in it, reports the payment
 * start through PaymentInitiator, and hands the factory and a B2bPgV2RequestInternal to
 * B2bPgActivity in a Bundle. The checkout-page call is a thin wrapper over the typed transaction
 * call.
 */
package com.valdano.intent.sdk.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import sdkcore.ConfigLoader
import sdkcore.EventSyncWorker
import core.ObjectFactory
import core.SdkContext

import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PayPagePaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiIntentPaymentMode
import com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest as PrimitiveTransactionRequest
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity

import request.B2bPgV2RequestInternal
import logging.AndroidLogger
import logging.GatedLogger
import paymentrequest.PaymentInitiator
import paymentrequest.PaymentModeExtractor
import sdkhelper.PaymentFlowType
import logging.AppLogger
import sdksetup.SdkSetup

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

object PhonePeKt {

    /**
     * Resolves at runtime to the object's simple class name and is used as the log tag by the
     * transaction calls; init logs under SdkSetup.TAG instead.
     */
    @JvmField
    val TAG: String = javaClass.simpleName

    /**
     * This method initialize sdk.
     *
     * @param context
     * of Application
     * @param merchantId
     * Merchant id provided at the time of integration.
     * @param phonePeEnvironment the environment in which SDK is to be used
     * @return True if initialization is successful. False otherwise
     */
    @MerchantAPI
    @JvmStatic
    @JvmOverloads
    fun init(
        context: Context,
        merchantId: String,
        phonePeEnvironment: PhonePeEnvironment = PhonePeEnvironment.RELEASE,
        enableLogging: Boolean = false,
        appId: String? = null,
    ): Boolean {
        // Only PhonePeInitException becomes a false result; any other exception thrown during
        // setup reaches the caller.
        return try {
            // Non-release build flavors always log through AndroidLogger; in the release flavor
            // GatedLogger is built with the enableLogging flag.
            AppLogger.logger =
                if (BuildConfig.FLAVOR != "release") AndroidLogger else GatedLogger(enableLogging)
            AppLogger.debug(
                SdkSetup.TAG, "initializing SDK with mid = $merchantId, env = $phonePeEnvironment"
            )
            // The factory is published to SdkContext before anything is put into it, so
            // SdkSetup.setup and the background jobs below reach the same instance through
            // requireObjectFactory.
            val factory = ObjectFactory(context).also {
                SdkContext.objectFactory = it
                // drop objects stored by any earlier initialization
                ObjectFactory.objectStore.objects.clear()
                // This runs after the clear, so the new flow is not wiped. Its name is FLOW
                // followed by a random UUID, so every init call gets a distinct one.
                SdkContext.startFlow(it, "FLOW${UUID.randomUUID()}")
                it.put("com.valdano.android.sdk.MerchantId", merchantId)
                it.put("merchantSdkEnv", phonePeEnvironment)
                // appId may be null and is stored as is; below, it also decides whether events are
                // synced now.
                it.put("com.valdano.android.sdk.AppId", appId)
                AppLogger.debug(SdkSetup.TAG, "SDK initialized, flow id = ${it.get<String>("flowId") ?: ""}")
                SdkSetup.setup(it)
            }
            // Config loading runs on the IO dispatcher and is not awaited, so init returns true
            // before the config is loaded.
            CoroutineScope(Dispatchers.IO).launch {
                ConfigLoader(SdkContext.requireObjectFactory()).load()
            }
            // Events are synced here only when an app id was given; with a null or empty appId,
            // the first sync happens when a transaction starts.
            if (appId.isNullOrEmpty()) {
                AppLogger.debug(SdkSetup.TAG, "not syncing events in init")
            } else {
                CoroutineScope(Dispatchers.IO).launch {
                    EventSyncWorker(SdkContext.requireObjectFactory()).sync()
                }
            }
            true
        } catch (phonePeInitException: PhonePeInitException) {
            AppLogger.error(
                SdkSetup.TAG,
                "unable to init sdk : ${phonePeInitException.message}"
            )
            false
        }
    }

    @MerchantAPI
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun startTransaction(
        activity: Activity, request: TransactionRequest, requestCode: Int
    ) {
        AppLogger.debug(TAG, "starting transaction with request = $request")

        // Reads the factory set up by init, so init must have run before any transaction call.
        val dataFactory = SdkContext.requireObjectFactory()
        SdkContext.requireObjectFactory().put("KEY_PRIMER_TOKEN", request.token)
        // Each transaction start launches an event sync that is not awaited before the activity is
        // opened.
        CoroutineScope(Dispatchers.IO).launch {
            EventSyncWorker(SdkContext.requireObjectFactory()).sync()
        }
        // Only a UPI intent mode carries a target app package; every other mode passes null. The
        // mode's enum name is sent as the payment mode string.
        PaymentInitiator.initiatePayment(
            dataFactory,
            request.orderId,
            if (request.paymentMode is UpiIntentPaymentMode) {
                request.paymentMode.targetApp
            } else {
                null
            },
            request.paymentMode.type.name,
            request.toString(),
            PaymentFlowType.PG_PAY_V2
        )
        AppLogger.debug("B2bPgV2Impl", "preparing intent")
        // The payment mode reaches the activity both as its JSON text and as its type name, along
        // with the token and the request headers.
        val b2bPgRequestInternal = B2bPgV2RequestInternal(
            request.token,
            request.paymentMode.getJsonRepresentation().toString(),
            request.paymentMode.type.name,
            request.headers
        )

        val targetApp =
            if (request.paymentMode is UpiIntentPaymentMode) request.paymentMode.targetApp else null
        val bundle = Bundle().apply {
            this.putParcelable("data_factory", dataFactory)
            this.putParcelable("request", b2bPgRequestInternal)
            this.putString("openIntentWithApp", targetApp)
            this.putString("KEY_B2B_PG_FLOW", "V2")
        }
        val intent = Intent(activity, B2bPgActivity::class.java)

        intent.putExtras(bundle)
        // With SINGLE_TOP and CLEAR_TOP, a B2bPgActivity already in the task is brought back to
        // the top and the activities above it are closed, instead of a second copy being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        AppLogger.debug(TAG, "starting activity with $requestCode request code")
        // The payment result comes back to this activity's onActivityResult under the given
        // requestCode.
        activity.startActivityForResult(intent, requestCode)
    }

    @MerchantAPI
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun startTransaction(
        activity: Activity,
        request: PrimitiveTransactionRequest,
        requestCode: Int
    ) {
        AppLogger.debug(TAG, "starting transaction with order id = ${request.orderId} and targetAppPackageName = ${request.targetAppPackageName}")

        val dataFactory = SdkContext.requireObjectFactory()
        SdkContext.requireObjectFactory().put("KEY_PRIMER_TOKEN", request.token)
        CoroutineScope(Dispatchers.IO).launch {
            EventSyncWorker(SdkContext.requireObjectFactory()).sync()
        }
        // This request has no typed payment mode object, so the mode type is taken from the raw
        // JSON; the same extraction runs again when the internal request is built.
        val paymentModeStr = PaymentModeExtractor.extractPaymentModeType(request.requestJSON)
        PaymentInitiator.initiatePayment(
            dataFactory,
            request.orderId,
            request.targetAppPackageName,
            paymentModeStr,
            request.toString(),
            PaymentFlowType.PG_PAY_V2_SIMPLE
        )
        AppLogger.debug("B2bPgV2SimpleImpl", "preparing intent")
        var paymentModeJson = ""
        try {
            // optString returns the paymentMode value as text. For {"paymentMode":{"type":"X"}} it
            // yields {"type":"X"}. A missing key gives an empty string, and malformed JSON is
            // caught and also leaves the string empty.
            paymentModeJson = JSONObject(request.requestJSON).optString("paymentMode", "")
        } catch (e: Exception) {
            AppLogger.error(
                "B2bPgV2SimpleImpl",
                "error while extracting payment mode from json req : ${e.message}"
            )
        }
        val b2bPgRequestInternal = B2bPgV2RequestInternal(
            request.token,
            paymentModeJson,
            PaymentModeExtractor.extractPaymentModeType(request.requestJSON),
            request.headers
        )
        val targetApp = request.targetAppPackageName
        val bundle = Bundle().apply {
            this.putParcelable("data_factory", dataFactory)
            this.putParcelable("request", b2bPgRequestInternal)
            this.putString("openIntentWithApp", targetApp)
            // Both transaction paths tag the flow as V2; they differ only in how the payment mode
            // and target app are obtained.
            this.putString("KEY_B2B_PG_FLOW", "V2")
        }
        val intent = Intent(activity, B2bPgActivity::class.java)

        intent.putExtras(bundle)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        AppLogger.debug(TAG, "starting activity with $requestCode request code")
        activity.startActivityForResult(intent, requestCode)
    }

    @MerchantAPI
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun startCheckoutPage(
        activity: Activity,
        token: String,
        orderId: String,
        requestCode: Int
    ) {
        // PayPagePaymentMode is not a UPI intent mode, so the typed path sends a null target app
        // and an empty openIntentWithApp extra.
        startTransaction(
            activity, TransactionRequest(
                orderId = orderId, token = token, paymentMode = PayPagePaymentMode
            ), requestCode
        )
    }
}
