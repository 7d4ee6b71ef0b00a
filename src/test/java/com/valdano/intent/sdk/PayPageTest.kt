/*
 * Drives the pay-page web flow under Robolectric. A PayPagePaymentMode transaction opens the SDK
 * activity, and the tests inspect its WebView's JavaScript interfaces, its chrome client and the
 * result handed back to the merchant. openPayPage relies on SdkTest's init having run, because
 * starting a transaction needs the factory.
 */
package com.valdano.intent.sdk

import android.app.Activity
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebView
import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PayPagePaymentMode
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import com.valdano.intent.sdk.eazyOtp.bridges.EazyOTPBridgeHandler
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import core.EventDispatcher
import core.SdkContext
import example.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PayPageTest : SdkTest() {
    private fun openPayPage(): B2bPgActivity {
        // startTransaction only asks for the SDK activity; Host.startSdkActivity returns the
        // B2bPgActivity instance the test then works with.
        PhonePeKt.startTransaction(merchant, TransactionRequest("order-1", "token-1", PayPagePaymentMode), 7)
        return Host.startSdkActivity(merchant)
    }

    private fun webView(activity: Activity) = activity.findViewById<WebView>(R.id.webView)

    @Test
    fun thePagesResultReachesTheMerchant() {
        val payPage = openPayPage()
        // Each name must be registered as a JavaScript interface on the WebView; the name also
        // serves as the assertNotNull message.
        listOf("NativeSDK", "NativeStore", "PayPageContext", "SMSManager", "PermissionManager", "EazyOTPBridgeHandler")
            .forEach { assertNotNull(it, shadowOf(webView(payPage)).getJavascriptInterface(it)) }
        // The page's answer reaches the merchant unchanged as key_txn_result, and SUCCESS maps to
        // RESULT_OK.
        Host.answerFromPayPage(payPage, """{"statusCode":"SUCCESS"}""")
        Host.returnToMerchant(merchant, payPage)
        assertEquals(Activity.RESULT_OK, merchant.resultCode)
        assertEquals("""{"statusCode":"SUCCESS"}""", merchant.result!!.getStringExtra("key_txn_result"))

        // A second transaction in the same test: USER_CANCEL comes back as RESULT_CANCELED, with
        // the page's JSON kept intact.
        val cancelled = openPayPage()
        Host.answerFromPayPage(cancelled, """{"statusCode":"USER_CANCEL"}""")
        Host.returnToMerchant(merchant, cancelled)
        assertEquals(Activity.RESULT_CANCELED, merchant.resultCode)
        assertEquals("USER_CANCEL", JSONObject(merchant.result!!.getStringExtra("key_txn_result")!!).getString("statusCode"))
    }

    @Test
    fun otpSubmitAndResendReachTheFragment() {
        // Gets the bridge instance the fragment registered, so the calls below go through the same
        // object a page would use.
        val otpBridge = shadowOf(webView(openPayPage())).getJavascriptInterface("EazyOTPBridgeHandler") as EazyOTPBridgeHandler

        // Resend runs before submit, so the submit event can carry the resend's SUCCESS status in
        // otpResendStatus.
        otpBridge.onOtpResend("undefined")
        otpBridge.onOtpSubmitted("undefined")

        // last() picks the newest queued event, the one produced by the submit.
        val event = EventDispatcher.pendingEvents(SdkContext.requireObjectFactory()).last()
        assertEquals("EAZY_OTP_SUBMITTED", event.name)
        assertEquals("SUCCESS", event.params["otpResendStatus"])
    }

    @Test
    fun consoleMessagesReachTheLoggerOnlyWhenReleaseLoggingIsOn() {
        // The chrome client is the one installed on the WebView; calling it directly needs no real
        // page.
        val chromeClient = shadowOf(webView(openPayPage())).webChromeClient!!
        val message = ConsoleMessage("hello", "page.js", 12, ConsoleMessage.MessageLevel.ERROR)

        // SdkTest's init passes false for the logging flag, so this message must not be logged.
        chromeClient.onConsoleMessage(message)
        assertTrue(ShadowLog.getLogsForTag("WebChromeClient_PPE").isEmpty())

        // Re-init with the flag true. The chrome client installed earlier now logs, so the logging
        // decision is made when the message arrives, not when the client was created.
        PhonePeKt.init(merchant, "M1", PhonePeEnvironment.SANDBOX, true, null)
        chromeClient.onConsoleMessage(message)
        val log = ShadowLog.getLogsForTag("WebChromeClient_PPE").single()
        // The ERROR console level maps to Log.ERROR, and the text follows MessageFormatter's
        // layout with the line number and source file.
        assertEquals(Log.ERROR, log.type)
        assertEquals("WV: Message : hello, LineNumber : 12, SourceId : page.js", log.msg)
    }
}
