/*
 * Provides the shared JUnit base for the tests. It gives each test a fresh local gateway whose url
 * is published as a system property. It also provides a merchant activity with the UPI app
 * installed and an init as M1 in SANDBOX.
 */
package com.valdano.intent.sdk

import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import example.Host
import example.MerchantActivity
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import stubs.StubGateway

/**
 * Each test runs against its own stand-in gateway, with a merchant activity that has initialized the
 * SDK and a UPI app installed.
 */
abstract class SdkTest {
    /**
     * JUnit creates a new instance per test, so each test gets its own server on a free port,
     * closed again in stopGateway.
     */
    protected val gateway = StubGateway.start()
    protected lateinit var merchant: MerchantActivity

    @Before
    fun setUpMerchant() {
        // The property is set before init, so init's config request goes to this gateway.
        System.setProperty("valdano.gateway.url", gateway.url)
        merchant = Robolectric.buildActivity(MerchantActivity::class.java).setup().get()
        Host.installUpiApp(merchant)
        PhonePeKt.init(merchant, "M1", PhonePeEnvironment.SANDBOX, false, null)
    }

    @After
    fun stopGateway() = gateway.close()
}
