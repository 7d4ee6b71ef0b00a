/*
 * Tests SDK init, event queuing and sync, debit-exception events and several public helpers under
 * Robolectric. Each test starts from SdkTest's state: a local gateway, a merchant activity and an
 * init as M1 in SANDBOX. Shared state is read through SdkContext's object factory. Some tests
 * point the gateway url property at a closed server to make network calls fail.
 */
package com.valdano.intent.sdk

import android.provider.Settings
import com.valdano.intent.sdk.api.PhonePeInitException
import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PayPagePaymentMode
import core.EventDispatcher
import core.SdkContext
import example.Host
import logging.AppLogger
import logging.GatedLogger
import logging.Logger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import paymentrequest.PaymentModeExtractor
import sdkcore.EventSyncWorker
import sdkhelper.ApiUrlResolver
import sdkhelper.DebitExceptionTracker
import sdkhelper.DeviceIdStrategy
import sdkhelper.WebViewUtil
import stubs.StubGateway

@RunWith(RobolectricTestRunner::class)
class CoreTest : SdkTest() {
    @Test
    fun initSetsUpTheFactoryAndLoadsTheConfig() {
        // Re-inits over the base setup with STAGE, so the factory reports STAGE rather than the
        // base SANDBOX.
        assertTrue(PhonePeKt.init(merchant, "M1", PhonePeEnvironment.STAGE, false, "app-1"))

        val factory = SdkContext.requireObjectFactory()
        assertEquals("M1", factory.get<String>("com.valdano.android.sdk.MerchantId"))
        assertEquals(PhonePeEnvironment.STAGE, SdkContext.getEnvironment(factory))
        assertTrue(factory.get<String>("flowId")!!.startsWith("FLOW"))
        // init installs a GatedLogger even with the logging flag false; the flag only decides what
        // the logger lets through.
        assertTrue(AppLogger.logger is GatedLogger)
        // The config is not loaded when init returns, so the test waits until sdkConfig appears
        // before reading it.
        Host.awaitUntil { factory.get<JSONObject>("sdkConfig") != null }
        // The gateway's config answer echoes the X-MERCHANT-ID header, so M1 here shows that the
        // SDK sent the merchant id with the config request.
        assertEquals("M1", factory.get<JSONObject>("sdkConfig")!!.getString("merchantId"))
    }

    @Test
    fun initFailsOnABlankMerchantIdAndTransactionsNeedInit() {
        // A one-space merchant id counts as blank, so init returns false instead of throwing to
        // the caller.
        assertFalse(PhonePeKt.init(merchant, " ", PhonePeEnvironment.SANDBOX, false, null))

        // Clears the static objectFactory field by reflection, as if init had never run; set(null,
        // null) works only because the field is static.
        SdkContext::class.java.getDeclaredField("objectFactory").apply { isAccessible = true }.set(null, null)
        // With no factory, starting a transaction throws the init exception instead of launching
        // anything.
        assertThrows(PhonePeInitException::class.java) {
            PhonePeKt.startTransaction(merchant, TransactionRequest("o", "t", PayPagePaymentMode), 1)
        }
    }

    @Test
    fun eventsStayQueuedWhileTheGatewayRefusesAndAreSentOnTheNextSync() {
        val factory = SdkContext.requireObjectFactory()
        // The order id attached here must appear in the params of every event, as checked on the
        // sent event below.
        SdkContext.attachOrderId(factory, "order-9")
        val dispatcher = factory.create(EventDispatcher::class.java)
        // dispatch only queues the event; it stays pending until a sync is accepted.
        dispatcher.dispatch(dispatcher.createEvent("TEST_EVENT").apply { addParam("step", 1) })

        // Points the SDK at a server that was started and then closed at once, so its port refuses
        // connections and the sync fails.
        System.setProperty("valdano.gateway.url", StubGateway.start().apply { close() }.url)
        EventSyncWorker(factory).sync()
        // A failed sync keeps the event queued rather than dropping it.
        assertEquals(1, EventDispatcher.pendingEvents(factory).size)

        // Restores the working gateway; the second sync delivers the same queued event and empties
        // the queue.
        System.setProperty("valdano.gateway.url", gateway.url)
        EventSyncWorker(factory).sync()
        assertTrue(EventDispatcher.pendingEvents(factory).isEmpty())
        // single() fails if the event arrived twice or arrived alongside other events.
        val sent = gateway.events.single()
        assertEquals("TEST_EVENT", sent.getString("eventName"))
        assertEquals("order-9", sent.getJSONObject("params").getString("orderId"))
        // merchantId is not added by the test, so it comes from the factory's init state.
        assertEquals("M1", sent.getJSONObject("params").getString("merchantId"))
    }

    @Test
    fun debitExceptionCarriesItsNameAndPlace() {

        // With place 1 the recorded frame is this test method, which the assertion on
        // exceptionPlace checks.
        DebitExceptionTracker.sendDebitException(DebitExceptionTracker.FailureType.APP_NOT_PRESENT, 1)

        // The event is only queued, so it is read from the pending list without a sync.
        val event = EventDispatcher.pendingEvents(SdkContext.requireObjectFactory()).single()
        assertEquals("DEBIT_EXCEPTION", event.name)
        assertEquals("APP_NOT_PRESENT", event.params["exceptionName"])
        assertTrue((event.params["exceptionPlace"] as String).contains("debitExceptionCarriesItsNameAndPlace"))
    }

    @Test
    fun publicHelpers() {
        // With the override property cleared, the resolver returns each environment's own host
        // instead of the local gateway.
        System.clearProperty("valdano.gateway.url")
        val factory = SdkContext.requireObjectFactory()
        // Sets each environment in turn under merchantSdkEnv; results follow values() order, so
        // the expected list must keep enum order.
        val urls = PhonePeEnvironment.values().map {
            factory.put("merchantSdkEnv", it)
            ApiUrlResolver.resolveUrl(factory, "/apis/pg", "/pay")
        }
        // Two of the four environments get -sandbox added to the base path, and the suffix path is
        // appended unchanged.
        assertEquals(
            listOf(
                "https://api.valdano.com/apis/pg/pay",
                "https://api-preprod.valdano.com/apis/pg-sandbox/pay",
                "https://api-stage.valdano.com/apis/pg/pay",
                "https://api-stage-simulator.valdano.com/apis/pg-sandbox/pay",
            ),
            urls
        )

        assertTrue(ApiUrlResolver.isActivityAlive(merchant))
        // After finish() the activity no longer counts as alive.
        merchant.finish()
        assertFalse(ApiUrlResolver.isActivityAlive(merchant))

        // The scheme check ignores case. Plain http is refused. The host must end with the
        // expected domain, not just contain it. A path containing javascript is refused, and a
        // non-numeric port fails.
        assertTrue(WebViewUtil.isValidUrl("HTTPS://pay.valdano.com/x"))
        assertFalse(WebViewUtil.isValidUrl("http://pay.valdano.com/x"))
        assertFalse(WebViewUtil.isValidUrl("https://valdano.com.evil.org/x"))
        assertFalse(WebViewUtil.isValidUrl("https://pay.valdano.com/javascript"))
        assertFalse(WebViewUtil.isValidUrl("https://pay.valdano.com:port/x"))

        // Reads paymentMode.type from the JSON text; unparsable input gives an empty string rather
        // than an exception.
        assertEquals("UPI_COLLECT", PaymentModeExtractor.extractPaymentModeType("""{"paymentMode":{"type":"UPI_COLLECT"}}"""))
        assertEquals("", PaymentModeExtractor.extractPaymentModeType("not json"))

        // Writes the secure android_id setting through Robolectric; the factory's DeviceIdStrategy
        // then returns that value.
        Settings.Secure.putString(merchant.contentResolver, "android_id", "device-1")
        assertEquals("device-1", factory.get(DeviceIdStrategy::class.java).getAndroidId())

        // Tags get the _PPE suffix; formatMessage prints a null message as the word null.
        assertEquals("Pay_PPE", Logger.MessageFormatter.formatTag("Pay"))
        assertEquals(
            "WV: Message : null, LineNumber : 12, SourceId : a.js",
            Logger.MessageFormatter.formatMessage(null, 12, "a.js")
        )
    }
}
