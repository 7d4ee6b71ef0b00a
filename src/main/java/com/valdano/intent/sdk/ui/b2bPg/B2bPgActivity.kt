/*
 * Runs one payment attempt for a caller and returns the outcome through setResult. onCreate picks
 * a view model from the flow extra. It then either reuses a pay response taken from the intent or
 * saved state, or asks the view model to make the call. Each PgResult on resultLiveData goes to
 * handlePgResponse: an ApiResponse ends with an error code, launches an external app for a result,
 * opens a web fragment, or becomes a final Result, and a Result finishes the activity.
 * deeplinkLaunched and the view model's response are kept in the saved bundle so that a recreated
 * activity skips the launch a second time. Analytics go through an EventDispatcher, and a failure
 * there is only logged.
 */
package com.valdano.intent.sdk.ui.b2bPg

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider
import bridge.BridgeCallbackHost
import com.valdano.intent.sdk.R
import core.EventDispatcher
import core.ObjectFactory
import core.SdkContext
import flow.FlowParser
import logging.AppLogger
import common.PayPageContext
import model.FlowResolver
import model.ResponseMap
import model.ResultParser
import result.PaymentResult
import pgresult.PgResult
import sdkhelper.WebViewUtil
import app.pg.viewmodel.B2BPaymentViewModel
import app.pg.viewmodel.PgV2ViewModel
import app.pg.viewmodel.PaymentBaseViewModel
import alnetor.EazyOtpWebFragment

class B2bPgActivity : BridgeCallbackHost() {

    /**
     * Set to true right after the external app is launched and restored from saved state. While
     * true, a repeated Intent response is ignored: after recreation, onCreate sets the same
     * ApiResponse again from the saved response, and this flag stops a second app launch.
     */
    private var deeplinkLaunched = false

    /**
     * Assigned only in onCreate, and only when the flow extra is present; without that extra the
     * activity finishes before anything reads it.
     */
    private lateinit var b2BPgBaseViewModel: PaymentBaseViewModel

    /**
     * Registered as a field so the launcher exists before the activity starts, which the Activity
     * Result API requires. The external app's result arrives in handleUpiAppResult.
     */
    private val appLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleUpiAppResult(result)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flow extra is required; without it there is no view model and the activity ends with
        // ERROR_SDK_INTERNAL_ERROR_NO_PG_VM.
        val flowFromIntent: String? = intent?.getStringExtra("KEY_B2B_PG_FLOW")

        if (flowFromIntent != null) {
            AppLogger.debug("PgActivity", "init pg vm of flow $flowFromIntent")
            val intentFlow = FlowParser.parse(flowFromIntent)
            val bundle = intent.extras
            // ViewModelProvider scoped to this activity returns the same instance across
            // configuration changes. Both factories receive the shared objectFactory and the
            // intent extras.
            b2BPgBaseViewModel = if (!this::b2BPgBaseViewModel.isInitialized) {
                // 0 selects the V1 view model, 1 the V2 one
                when (FlowResolver.resolve(intentFlow)) {
                    0 -> ViewModelProvider(
                        this,
                        B2BPaymentViewModel.Factory(objectFactory, bundle)
                    ).get(B2BPaymentViewModel::class.java)

                    1 -> ViewModelProvider(
                        this,
                        PgV2ViewModel.Factory(objectFactory, bundle)
                    ).get(PgV2ViewModel::class.java)

                    else -> throw NoWhenBranchMatchedException()
                }
            } else {
                b2BPgBaseViewModel
            }
        } else {
            AppLogger.warn("PgActivity", "KEY_B2B_PG_FLOW key not found in intent extras")
            finishWithError("ERROR_SDK_INTERNAL_ERROR_NO_PG_VM", null)
            return
        }

        // A saved-state value takes priority over the intent extra, and the extra stays as the
        // fallback when the saved key is absent.
        var response = intent.getStringExtra("B2B_PG_Response")

        if (savedInstanceState != null) {
            deeplinkLaunched = savedInstanceState.getBoolean("deeplink_launched", false)
            response = savedInstanceState.getString("B2B_PG_Response", response)
        }

        // Show progress before starting API
        b2BPgBaseViewModel.loadingLiveData.postValue(true)

        // Stored on the view model so onSaveInstanceState can persist it.
        b2BPgBaseViewModel.response = response
        // A non-blank response is parsed on the spot and set as an ApiResponse, so no network call
        // is made.
        if (!response.isNullOrBlank()) {
            AppLogger.debug("PgBaseVm", "PAY API response detected, not making API call")
            b2BPgBaseViewModel.resultLiveData.value =
                PgResult.ApiResponse(b2BPgBaseViewModel.parseResponse(response))
        } else {
            AppLogger.debug("PgBaseVm", "starting PG API call")
            b2BPgBaseViewModel.startPaymentCall()
        }

        // Observers are attached after the value may already be set; LiveData hands the latest
        // value to an observer once the owner becomes active, so a preset response is still
        // handled.
        b2BPgBaseViewModel.resultLiveData.observe(this) { pgResult ->
            handlePgResponse(pgResult)
        }
        b2BPgBaseViewModel.loadingLiveData.observe(this) { loading ->
            setProgressVisibility(loading)
        }
    }

    /**
     * A null value leaves the progress bar as it was.
     */
    private fun setProgressVisibility(show: Boolean?) {
        if (show != null) {
            findViewById<ProgressBar>(R.id.progressBar).visibility =
                if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * Only a non-blank response is saved, so a blank one leads to a fresh API call after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("deeplink_launched", deeplinkLaunched)
        b2BPgBaseViewModel.response?.takeIf { it.isNullOrBlank().not() }?.let {
            outState.putString("B2B_PG_Response", it)
        }
    }

    private fun handlePgResponse(pgResult: PgResult) {
        when (pgResult) {
            is PgResult.Result -> {
                val txnResult = pgResult.txnResult
                val userCancelled = pgResult.cancelled
                val extras = pgResult.extras
                // The transaction result goes under key_txn_result, and any extras from the result
                // are merged into the same intent.
                val resultIntent =
                    Intent().apply {
                        putExtra("key_txn_result", txnResult)
                        extras?.let {
                            putExtras(it)
                        }
                    }
                AppLogger.debug(
                    "PgActivity",
                    "exiting, was cancelled = $userCancelled, key_txn_result = $txnResult"
                )
                // Only an explicit true counts as cancelled; false or null returns RESULT_OK.
                if (userCancelled == true) {
                    finishWithResult(Activity.RESULT_CANCELED, resultIntent)
                } else {
                    finishWithResult(Activity.RESULT_OK, resultIntent)
                }
            }

            is PgResult.ApiResponse -> {
                val response = pgResult.response
                AppLogger.debug("PgActivity", "handling api response: $response")
                when (response) {
                    is PaymentResult.Error -> {
                        finishWithError("ERROR_B2B_API_RETURNED_ERROR", response.message)
                    }

                    is PaymentResult.Unsupported -> {
                        finishWithError(
                            "ERROR_SDK_NOT_ABLE_TO_PARSE_B2B_RESPONSE",
                            response.message
                        )
                    }

                    is PaymentResult.Intent -> {
                        val intentUri = Uri.parse(response.url)
                        val targetPackageName = response.packageName
                        // A blank package name cannot be targeted, so the failure is reported and
                        // the activity ends with an error code.
                        if (targetPackageName.isNullOrBlank()) {
                            PaymentBaseViewModel.sendOpenAppFailedEvent(
                                intentUri?.toString(),
                                targetPackageName,
                                "TARGET_APP_PACKAGE_NAME_NULL"
                            )
                            AppLogger.debug("PgActivity", "Target app package name is null")
                            finishWithError("ERROR_TARGET_APP_PACKAGE_NAME_IS_NULL", null)
                        } else if (deeplinkLaunched) {
                            AppLogger.debug("PgActivity", "app intent was already launched")
                            return
                        }
                        // setPackage limits resolution to the named app, so no chooser or other
                        // handler is used.
                        val intentToLaunch =
                            Intent(Intent.ACTION_VIEW, intentUri).setPackage(targetPackageName)
                        // When the activity is already finishing, nothing is launched and only a
                        // log line is written.
                        if (isFinishing.not()) {
                            // resolveActivity returns null when no activity in that package
                            // matches the view intent; that case is reported as app-not-found.
                            if (intentToLaunch.resolveActivity(packageManager) != null) {
                                sendOpenAppForIntentSuccessEvent(
                                    intentUri?.toString(),
                                    targetPackageName,
                                    ObjectFactory.context?.packageName ?: ""
                                )
                                AppLogger.debug("PgActivity", "starting app $targetPackageName")
                                appLauncher.launch(intentToLaunch)
                                // Set after the launch so later deliveries of this response are
                                // ignored.
                                deeplinkLaunched = true
                            } else {
                                AppLogger.debug(
                                    "PgActivity",
                                    "$targetPackageName cannot resolve intent"
                                )
                                PaymentBaseViewModel.sendOpenAppFailedEvent(
                                    intentUri?.toString(),
                                    targetPackageName,
                                    "INTENT_RESOLVE_ACTIVITY_NULL"
                                )
                                finishWithError("ERROR_APP_NOT_FOUND_WITH_GIVEN_PACKAGE_NAME", null)
                            }
                        } else {
                            AppLogger.debug(
                                "PgActivity",
                                "activity is finishing, cannot launch intent"
                            )
                        }
                    }

                    is PaymentResult.Redirect -> {
                        val targetUrl = response.url
                        // The opening event is sent before validation, so a rejected URL is still
                        // recorded.
                        sendWebViewOpeningStartedEvent(
                            targetUrl,
                            ObjectFactory.context?.packageName ?: ""
                        )
                        // A blank URL or one rejected by WebViewUtil ends the activity, with the
                        // URL itself as the error result.
                        if (targetUrl.isNullOrBlank() || WebViewUtil.isValidUrl(targetUrl)
                                .not()
                        ) {
                            finishWithError("ERROR_UNSUPPORTED_WEB_VIEW_URL_ERROR", targetUrl)
                        } else {
                            AppLogger.debug("PgActivity", "opening in wv")
                            // The progress bar is hidden because the fragment takes over the
                            // screen.
                            findViewById<ProgressBar>(R.id.progressBar).visibility =
                                View.GONE
                            // The fragment replaces whatever is in the core container and receives
                            // the URL and objectFactory under "URL" and "data_factory".
                            supportFragmentManager.beginTransaction().replace(
                                findViewById<FragmentContainerView>(R.id.fragment_container_core_view).id,
                                EazyOtpWebFragment().apply {
                                    arguments = Bundle().apply {
                                        putString("URL", targetUrl)
                                        putParcelable(
                                            "data_factory",
                                            this@B2bPgActivity.objectFactory
                                        )
                                    }
                                }
                            ).commit()
                        }
                    }

                    // A collect response needs no app or page. Setting a Result here sends it back
                    // through the observer into handlePgResponse, which finishes with RESULT_OK
                    // and key_txn_result "OK".
                    PaymentResult.UpiCollect -> {
                        sendHandleCollectEvent()
                        b2BPgBaseViewModel.resultLiveData.value = PgResult.Result("OK", false, null)
                    }

                    // The activity stays open with no change.
                    null -> {
                        // Ignoring null response
                    }
                }
            }
        }
    }

    /**
     * Called with the web page's result. The data is parsed into a ResponseMap to read statusCode.
     */
    override fun onWebViewResult(data: String?) {
        val response: ResponseMap? = PayPageContext.fromJsonString(
            data,
            b2BPgBaseViewModel.objectFactory,
            ResponseMap::class.java
        )
        // postValue delivers on the main thread later, so the result reaches handlePgResponse
        // after this method returns.
        b2BPgBaseViewModel.resultLiveData.postValue(
            // The status code is compared with USER_CANCEL
            if (response?.get<String>("statusCode") != null &&
                response.get<String>("statusCode") == "USER_CANCEL"
            ) {
                // For a statusCode of "USER_CANCEL", the raw data is replaced by a response built
                // by objectFactory for that status and marked as cancelled, which leads to
                // RESULT_CANCELED.
                PgResult.Result(
                    txnResult = b2BPgBaseViewModel.objectFactory.createResponse(
                        "USER_CANCEL"
                    )?.toJsonString(),
                    cancelled = true,
                    extras = null
                )
            } else {
                // Any other status, or a map that could not be parsed, passes the raw data through
                // unchanged. For example, a statusCode of "SUCCESS" gives Result(data, false),
                // which finishes with RESULT_OK.
                PgResult.Result(
                    txnResult = data,
                    cancelled = false,
                    extras = null
                )
            }
        )
        sendWebViewResultEvent(data)
    }

    // ---- Finish helpers ----

    private fun finishWithError(errorCode: String, errorResult: String?) {
        // Every error path returns RESULT_CANCELED with key_error_code. key_error_result is added
        // only when a non-null result is given.
        val intent = Intent().apply {
            putExtra("key_error_code", errorCode)
            errorResult?.let { putExtra("key_error_result", errorResult) }
        }
        finishWithResult(Activity.RESULT_CANCELED, intent)
    }

    private fun finishWithResult(resultCode: Int, intent: Intent) {
        // The event records the code and the extras' string form before the result is set and the
        // activity closes.
        sendResultSentEvent(resultCode, intent.extras?.toString() ?: "")
        setResult(resultCode, intent)
        finish()
    }

    // ---- UPI app result handling ----

    private fun handleUpiAppResult(activityResult: ActivityResult) {
        // Cancellation depends only on the result code: RESULT_OK or any custom code counts as not
        // cancelled.
        val userCancelled = activityResult.resultCode == Activity.RESULT_CANCELED
        // When the parser yields null, the view model's "FAILED" response JSON is used instead, so
        // a return with no usable data is reported as a failed transaction.
        val parsedResult = ResultParser.parse(activityResult.data)
        val failedResponse = b2BPgBaseViewModel.objectFactory.createResponse("FAILED")
        val txnResult = parsedResult?.toString()
            ?: failedResponse?.toJsonString()

        // The view model's openIntentWithApp is sent as the targetPackageName parameter.
        sendUpiAppReturnedResultEvent(
            txnResult,
            userCancelled,
            b2BPgBaseViewModel.openIntentWithApp
        )
        // This Result goes through the observer to handlePgResponse, which closes the activity
        // with this outcome.
        b2BPgBaseViewModel.resultLiveData.value = PgResult.Result(
            txnResult = txnResult,
            cancelled = userCancelled,
            extras = null
        )
    }

    // ---- Event tracking ----

    private fun sendHandleCollectEvent() {
        // The lookup and dispatch are wrapped together so that a tracking failure never interrupts
        // the payment flow; the error is only logged.
        try {
            val eventDispatcher: EventDispatcher =
                SdkContext.requireObjectFactory().get(EventDispatcher::class.java)
            val event = eventDispatcher.createEvent("B2B_PG_HANDLE_COLLECT")
            eventDispatcher.dispatch(event)
        } catch (e: Exception) {
            AppLogger.logger.error("EventDebug", "error in send event", e)
        }
    }

    private fun sendUpiAppReturnedResultEvent(
        response: String?,
        isUserCancelled: Boolean,
        targetPackageName: String?,
    ) {
        // Each entry becomes one event parameter, and null values are passed as they are.
        val eventMap = mapOf(
            "response" to response,
            "isUserCancelled" to isUserCancelled,
            "targetPackageName" to targetPackageName,
        )
        try {
            val eventDispatcher: EventDispatcher =
                SdkContext.requireObjectFactory().get(EventDispatcher::class.java)
            val event = eventDispatcher.createEvent("B2B_PG_UPI_APP_RETURNED_RESULT")
            eventMap.forEach { (key, value) ->
                event.addParam(key, value)
            }
            eventDispatcher.dispatch(event)
        } catch (e: Exception) {
            AppLogger.logger.error("EventDebug", "error in send event", e)
        }
    }

    private fun sendOpenAppForIntentSuccessEvent(
        intentUri: String?,
        targetPackageName: String?,
        merchantAppId: String,
    ) {
        // merchantAppId is the host context's package name, or an empty string when that context
        // is null.
        val eventMap = mapOf(
            "intentUri" to intentUri,
            "targetPackageName" to targetPackageName,
            "merchantAppId" to merchantAppId,
        )
        try {
            val eventDispatcher: EventDispatcher =
                SdkContext.requireObjectFactory().get(EventDispatcher::class.java)
            val event = eventDispatcher.createEvent("B2B_PG_OPEN_APP_FOR_INTENT_SUCCESS")
            eventMap.forEach { (key, value) ->
                event.addParam(key, value)
            }
            eventDispatcher.dispatch(event)
        } catch (e: Exception) {
            AppLogger.logger.error("EventDebug", "error in send event", e)
        }
    }

    private fun sendWebViewOpeningStartedEvent(
        targetUrl: String?,
        merchantAppId: String,
    ) {
        // The URL is recorded as given, including a null or blank value that is rejected
        // afterwards.
        val eventMap = mapOf(
            "url" to targetUrl,
            "merchantAppId" to merchantAppId,
        )
        try {
            val eventDispatcher: EventDispatcher =
                SdkContext.requireObjectFactory().get(EventDispatcher::class.java)
            val event = eventDispatcher.createEvent("B2B_PG_WEBVIEW_OPENING_STARTED")
            eventMap.forEach { (key, value) ->
                event.addParam(key, value)
            }
            eventDispatcher.dispatch(event)
        } catch (e: Exception) {
            AppLogger.logger.error("EventDebug", "error in send event", e)
        }
    }

    private fun sendWebViewResultEvent(webViewResult: String?) {
        // Holds the raw web result string, before any USER_CANCEL replacement.
        val eventMap = mapOf(
            "webViewResult" to webViewResult,
        )
        try {
            val eventDispatcher: EventDispatcher =
                SdkContext.requireObjectFactory().get(EventDispatcher::class.java)
            val event = eventDispatcher.createEvent("B2B_PG_WEB_VIEW_RESULT")
            eventMap.forEach { (key, value) ->
                event.addParam(key, value)
            }
            eventDispatcher.dispatch(event)
        } catch (e: Exception) {
            AppLogger.logger.error("EventDebug", "error in send event", e)
        }
    }

    private fun sendResultSentEvent(
        resultCode: Int,
        intentExtras: String,
    ) {
        // The result code is sent as text, for example "-1" for RESULT_OK and "0" for
        // RESULT_CANCELED.
        val eventMap = mapOf(
            "resultCode" to resultCode.toString(),
            "intentExtras" to intentExtras,
        )
        try {
            val eventDispatcher: EventDispatcher =
                SdkContext.requireObjectFactory().get(EventDispatcher::class.java)
            val event = eventDispatcher.createEvent("B2B_PG_MERCHANT_RESULT_SENT")
            eventMap.forEach { (key, value) ->
                event.addParam(key, value)
            }
            eventDispatcher.dispatch(event)
        } catch (e: Exception) {
            AppLogger.logger.error("EventDebug", "error in send event", e)
        }
    }
}
