/*
 * Covers each route into the SDK activity: UPI intent, pay page, checkout page, primitive
 * requests, and a hand-built intent with V1 or V2 extras. It also covers the error code each
 * failure returns. Results are read from the merchant after Host.returnToMerchant, or directly
 * from the SDK activity's shadow. The gateway's payCalls counter shows how many pay calls reached
 * it. That count proves that recreation and prefilled responses make no second network call.
 */
package com.valdano.intent.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.webkit.WebView
import com.valdano.intent.sdk.api.B2BPGRequest
import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PayPagePaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiIntentPaymentMode
import com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest as PrimitiveTransactionRequest
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import core.SdkContext
import example.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import request.B2bPgV2RequestInternal
import stubs.StubGateway

@RunWith(RobolectricTestRunner::class)
class PaymentFlowTest : SdkTest() {
    /**
     * Starts a UPI intent transaction for the given package; only Host.UPI_APP is installed by
     * SdkTest's setup.
     */
    private fun upiTransaction(targetApp: String) =
        PhonePeKt.startTransaction(merchant, TransactionRequest("order-1", "token-1", UpiIntentPaymentMode(targetApp)), 7)

    /**
     * Every error path ends with RESULT_CANCELED, so the helper asserts that before reading
     * key_error_code.
     */
    private fun errorCode(activity: Activity): String? {
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent.getStringExtra("key_error_code")
    }

    /**
     * Skips the public API: builds the SDK intent with the factory under data_factory plus the
     * caller's extras, then starts it for result.
     */
    private fun startFromIntent(extras: Intent.() -> Unit): B2bPgActivity {
        val intent = Intent(merchant, B2bPgActivity::class.java)
            .putExtra("data_factory", SdkContext.requireObjectFactory()).apply(extras)
        merchant.startActivityForResult(intent, 9)
        return Host.startSdkActivity(merchant)
    }

    @Test
    fun upiIntentOpensTheTargetAppAndReturnsItsResult() {
        // The gateway answers UPI_INTENT with an intentUrl, which the SDK opens in the installed
        // app.
        upiTransaction(Host.UPI_APP)
        val paid = Host.startSdkActivity(merchant)
        // The UPI app's result extras come back to the merchant as a JSON object in
        // key_txn_result.
        Host.answerFromUpiApp(paid, Activity.RESULT_OK, Intent().putExtra("Status", "SUCCESS"))
        Host.returnToMerchant(merchant, paid)
        assertEquals(Activity.RESULT_OK, merchant.resultCode)
        assertEquals("""{"Status":"SUCCESS"}""", merchant.result!!.getStringExtra("key_txn_result"))

        upiTransaction(Host.UPI_APP)
        val cancelled = Host.startSdkActivity(merchant)
        // A cancelled UPI app with no data still ends the transaction; the merchant gets
        // RESULT_CANCELED with FAILED in the result text.
        Host.answerFromUpiApp(cancelled, Activity.RESULT_CANCELED, null)
        Host.returnToMerchant(merchant, cancelled)
        assertEquals(Activity.RESULT_CANCELED, merchant.resultCode)
        assertTrue(merchant.result!!.getStringExtra("key_txn_result")!!.contains("FAILED"))
    }

    @Test
    fun payPageAndCheckoutPageOpenTheWebViewOnTheRedirectUrl() {
        // Index 0 uses token-1 and index 1 uses token-2, so index + 1 gives the token that each
        // redirect url must carry.
        val start = listOf(
            { PhonePeKt.startTransaction(merchant, TransactionRequest("order-1", "token-1", PayPagePaymentMode), 7) },
            { PhonePeKt.startCheckoutPage(merchant, "token-2", "order-2", 8) },
        )
        start.forEachIndexed { index, startPayPage ->
            startPayPage()
            val webView = Host.startSdkActivity(merchant).findViewById<WebView>(R.id.webView)
            // The gateway builds the redirect from the token, so the loaded url proves each start
            // sent its own token.
            assertEquals("https://pay.valdano.com/checkout?token=token-${index + 1}", shadowOf(webView).lastLoadedUrl)
        }
    }

    @Test
    fun primitiveRequestInUpiCollectModeEndsWithOk() {
        // A primitive UPI_COLLECT request needs no action on the SDK activity, and the merchant
        // gets RESULT_OK with the bare text OK.
        PhonePeKt.startTransaction(
            merchant,
            PrimitiveTransactionRequest("order-1", "token-1", null, """{"paymentMode":{"type":"UPI_COLLECT"}}"""),
            7
        )
        val sdkActivity = Host.startSdkActivity(merchant)
        Host.returnToMerchant(merchant, sdkActivity)
        assertEquals(Activity.RESULT_OK, merchant.resultCode)
        assertEquals("OK", merchant.result!!.getStringExtra("key_txn_result"))
    }

    @Test
    fun v1FlowOpensTheTargetApp() {
        // V1 flow: the request carries the mode inside its JSON, and the target app arrives as a
        // separate extra.
        val sdkActivity = startFromIntent {
            putExtra("KEY_B2B_PG_FLOW", "V1")
            putExtra("request", B2BPGRequest("token-1", """{"paymentMode":{"type":"UPI_INTENT"}}"""))
            putExtra("openIntentWithApp", Host.UPI_APP)
        }
        // The result is read from the SDK activity itself, and exactly one pay call reached the
        // gateway.
        Host.answerFromUpiApp(sdkActivity, Activity.RESULT_OK, Intent().putExtra("Status", "SUCCESS"))
        assertEquals(Activity.RESULT_OK, shadowOf(sdkActivity).resultCode)
        assertEquals(1, gateway.payCalls.get())
    }

    @Test
    fun errorOutcomes() {
        // An intent holding only the factory, with no flow extras, gives the NO_PG_VM error.
        assertEquals("ERROR_SDK_INTERNAL_ERROR_NO_PG_VM", errorCode(startFromIntent {}))

        // An empty token makes the Authorization header blank after Bearer is removed, so the
        // gateway answers 400 TOKEN_MISSING. The SDK passes that body on as key_error_result.
        PhonePeKt.startTransaction(merchant, TransactionRequest("order-1", "", PayPagePaymentMode), 7)
        val refused = Host.startSdkActivity(merchant)
        assertEquals("ERROR_B2B_API_RETURNED_ERROR", errorCode(refused))
        assertTrue(shadowOf(refused).resultIntent.getStringExtra("key_error_result")!!.contains("TOKEN_MISSING"))

        // A closed server plus no active network gives the fixed text Network unavailable. under
        // the same API error code.
        System.setProperty("valdano.gateway.url", StubGateway.start().apply { close() }.url)
        val connectivity = merchant.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the device look offline to ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        upiTransaction(Host.UPI_APP)
        val offline = Host.startSdkActivity(merchant)
        assertEquals("ERROR_B2B_API_RETURNED_ERROR", errorCode(offline))
        assertEquals("Network unavailable.", shadowOf(offline).resultIntent.getStringExtra("key_error_result"))
        // Restores the working gateway for the cases that follow.
        System.setProperty("valdano.gateway.url", gateway.url)

        // Builds a V2 intent that already holds the gateway response, so the SDK works from that
        // text; targetApp may be null.
        val answered = { response: String, targetApp: String? ->
            startFromIntent {
                putExtra("KEY_B2B_PG_FLOW", "V2")
                putExtra("request", B2bPgV2RequestInternal("token-1", "{}", "UPI_INTENT", null))
                putExtra("B2B_PG_Response", response)
                putExtra("openIntentWithApp", targetApp)
            }
        }
        // A response that is not JSON fails at parsing, before any url check.
        assertEquals("ERROR_SDK_NOT_ABLE_TO_PARSE_B2B_RESPONSE", errorCode(answered("not json", null)))
        // A redirect to a host outside the accepted domain is refused, and the refused url itself
        // is returned as key_error_result.
        val invalidUrl = answered("""{"redirectUrl":"https://pay.example.com/checkout"}""", null)
        assertEquals("ERROR_UNSUPPORTED_WEB_VIEW_URL_ERROR", errorCode(invalidUrl))
        assertEquals("https://pay.example.com/checkout", shadowOf(invalidUrl).resultIntent.getStringExtra("key_error_result"))

        // A primitive UPI_INTENT request carries no target app, so the SDK fails with the
        // package-name-null code.
        PhonePeKt.startTransaction(
            merchant,
            PrimitiveTransactionRequest("order-1", "token-1", null, """{"paymentMode":{"type":"UPI_INTENT"}}"""),
            7
        )
        assertEquals("ERROR_TARGET_APP_PACKAGE_NAME_IS_NULL", errorCode(Host.startSdkActivity(merchant)))

        // A package that was never installed gives the app-not-found code.
        upiTransaction("com.not.installed")
        assertEquals("ERROR_APP_NOT_FOUND_WITH_GIVEN_PACKAGE_NAME", errorCode(Host.startSdkActivity(merchant)))
    }

    @Test
    fun recreationHandlesTheSavedResponseWithoutASecondCallOrLaunch() {
        upiTransaction(Host.UPI_APP)
        // Takes the intent the merchant started and builds the activity manually, so the test
        // holds a controller it can recreate.
        val started = shadowOf(merchant).nextStartedActivityForResult
        val controller = Robolectric.buildActivity(B2bPgActivity::class.java, started.intent).setup()
        // Waits until the activity has launched the UPI app, then consumes that launch so the
        // queue is empty before recreation.
        Host.awaitUntil { shadowOf(controller.get()).peekNextStartedActivityForResult() != null }
        shadowOf(controller.get()).nextStartedActivityForResult

        controller.recreate()
        Host.awaitUntil { true }
        // There is no second launch and payCalls is still 1, so the recreated activity neither
        // called the gateway nor opened the app again.
        assertNull(shadowOf(controller.get()).peekNextStartedActivityForResult())
        assertEquals(1, gateway.payCalls.get())

        // A V2 intent carrying a response with an intentUrl launches that url directly, and
        // payCalls stays at 1 from the first half.
        val fromIntent = startFromIntent {
            putExtra("KEY_B2B_PG_FLOW", "V2")
            putExtra("request", B2bPgV2RequestInternal("token-1", "{}", "UPI_INTENT", null))
            putExtra("B2B_PG_Response", """{"intentUrl":"upi://pay?tr=token-1"}""")
            putExtra("openIntentWithApp", Host.UPI_APP)
        }
        assertEquals("upi://pay?tr=token-1", shadowOf(fromIntent).nextStartedActivityForResult.intent.dataString)
        assertEquals(1, gateway.payCalls.get())
    }
}
