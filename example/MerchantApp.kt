// The merchant's part, played under Robolectric: an activity that calls init and a transaction and
// reads onActivityResult, and the customer's UPI app, an activity registered in the package manager.
// ExampleRun drives both against the stand-in gateway (stubs/) and prints what the merchant receives.
package example

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.webkit.WebView
import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PayPagePaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiIntentPaymentMode
import com.valdano.intent.sdk.bridges.BridgeHandler
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubGateway

/**
 * Keeps only the latest result, because each onActivityResult overwrites both fields, so
 * describeResult shows the last transaction alone.
 */
class MerchantActivity : Activity() {
    var resultCode: Int? = null
    var result: Intent? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        this.resultCode = resultCode
        result = data
    }

    /**
     * Maps each extra key to its value, in the bundle's key order; with no result intent the
     * extras part prints as null.
     */
    fun describeResult(): String =
        "result code $resultCode, extras " + result?.extras?.keySet()?.associateWith { result?.extras?.get(it) }
}

object Host {
    const val UPI_APP = "com.example.upiapp"

    /** Installs the customer's UPI app: an activity that opens upi:// links. */
    fun installUpiApp(activity: Activity) {
        // The component is registered first, so the intent filter has an activity to attach to.
        val component = ComponentName(UPI_APP, "$UPI_APP.PayActivity")
        shadowOf(activity.packageManager).addActivityIfNotPresent(component)
        // With ACTION_VIEW, the DEFAULT category and the upi scheme, the package manager resolves
        // upi: view intents to this activity.
        shadowOf(activity.packageManager).addIntentFilterForActivity(
            component,
            IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("upi")
            }
        )
    }

    /** Runs the main looper until the condition holds, for work that comes back from other threads. */
    fun awaitUntil(condition: () -> Boolean) {
        // At most 500 rounds with a 10 ms sleep each, roughly five seconds plus idle time, before
        // the AssertionError.
        repeat(500) {
            // Idling first runs the tasks that background threads have already posted to the main
            // looper, so a callback that has just arrived counts before the check.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** Starts the B2bPgActivity that the merchant asked for, and runs it until it has something to show. */
    fun startSdkActivity(merchant: Activity): B2bPgActivity {
        // Takes and removes the oldest start that the merchant recorded, so each transaction's
        // start is consumed once.
        val started = shadowOf(merchant).nextStartedActivityForResult
        // setup drives the activity through create, start, resume and visible, using the intent
        // the merchant built.
        val sdkActivity = Robolectric.buildActivity(B2bPgActivity::class.java, started.intent).setup().get()
        // Waits for any of three outcomes: the activity finishes, it launches another activity for
        // a result, or it adds a fragment. peek leaves the launch in place for answerFromUpiApp to
        // take.
        awaitUntil {
            sdkActivity.isFinishing || shadowOf(sdkActivity).peekNextStartedActivityForResult() != null ||
                sdkActivity.supportFragmentManager.fragments.isNotEmpty()
        }
        return sdkActivity
    }

    /** Hands the SDK activity's result to the merchant's onActivityResult, as Android does. */
    fun returnToMerchant(merchant: Activity, sdkActivity: Activity) {
        shadowOf(merchant).receiveResult(
            Intent(merchant, B2bPgActivity::class.java),
            shadowOf(sdkActivity).resultCode,
            shadowOf(sdkActivity).resultIntent
        )
    }

    /** The customer's UPI app answers the payment with its result. */
    fun answerFromUpiApp(sdkActivity: Activity, resultCode: Int, data: Intent?) {
        // Takes the launch that the SDK activity recorded, so the printed package and data are
        // what the SDK chose.
        val upiIntent = shadowOf(sdkActivity).nextStartedActivityForResult.intent
        println("UPI app opened: ${upiIntent.`package`} ${upiIntent.data}")
        shadowOf(sdkActivity).receiveResult(upiIntent, resultCode, data)
    }

    /** The pay page hands its result to the SDK through its NativeSDK bridge. */
    fun answerFromPayPage(sdkActivity: B2bPgActivity, result: String) {
        val webView = sdkActivity.findViewById<WebView>(com.valdano.intent.sdk.R.id.webView)
        println("pay page opened: ${shadowOf(webView).lastLoadedUrl}")
        (shadowOf(webView).getJavascriptInterface("NativeSDK") as BridgeHandler).sendResult(result)
        // The result travels through the bridge, so this waits until the SDK activity has finished
        // before returnToMerchant reads its result.
        awaitUntil { sdkActivity.isFinishing }
    }
}

@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        // The gateway's URL goes into the system property that ApiConfig.ApiEndpoints reads,
        // before init, so every endpoint resolves to it; use closes the gateway when the block
        // ends.
        StubGateway.start().use { gateway ->
            System.setProperty("valdano.gateway.url", gateway.url)
            val merchant = Robolectric.buildActivity(MerchantActivity::class.java).setup().get()
            // Installed before any transaction, so the upi: intent can resolve when the SDK opens
            // it.
            Host.installUpiApp(merchant)
            // init comes first; the init exception is thrown for SDK use before a successful init.
            PhonePeKt.init(merchant, "MERCHANT_EXAMPLE", PhonePeEnvironment.SANDBOX, true, "example-app")

            // Request code 7, with the UPI intent mode targeting UPI_APP; that mode's JSON is its
            // type plus targetApp.
            PhonePeKt.startTransaction(merchant, TransactionRequest("order-1", "token-1", UpiIntentPaymentMode(Host.UPI_APP)), 7)
            val upiFlow = Host.startSdkActivity(merchant)
            // RESULT_OK with the Status and txnId extras, as the UPI app would return them.
            Host.answerFromUpiApp(upiFlow, Activity.RESULT_OK, Intent().putExtra("Status", "SUCCESS").putExtra("txnId", "T1"))
            Host.returnToMerchant(merchant, upiFlow)
            println("merchant received (UPI intent): ${merchant.describeResult()}")

            // Request code 8; the pay page mode's JSON holds only its type, PAY_PAGE.
            PhonePeKt.startTransaction(merchant, TransactionRequest("order-2", "token-2", PayPagePaymentMode), 8)
            val payPage = Host.startSdkActivity(merchant)
            // The string goes to the bridge exactly as the page would send it.
            Host.answerFromPayPage(payPage, """{"statusCode":"SUCCESS","orderId":"order-2"}""")
            Host.returnToMerchant(merchant, payPage)
            println("merchant received (pay page): ${merchant.describeResult()}")
        }
    }
}
