/*
 * Shows an OTP web page in a WebView and wires native objects into its JavaScript. onViewCreated
 * reads an ObjectFactory from the arguments and builds one initialization bundle that carries this
 * fragment, and the activity when it is a BridgeCallbackHost, as callbacks. The bridge objects are
 * created from that bundle and registered under fixed JavaScript names before the URL from the
 * arguments is loaded. Script text posted to the activity-scoped WebViewModel as ExecuteJavascript
 * is run on the UI thread. onDestroy relies on the lateinit fields set in onViewCreated, tears
 * down the WebView and passes the factory to ObjectFactoryCleaner.
 */
package alnetor

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import bridge.BridgeCallback
import chromeclient.WebChromeClientImpl
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.bridges.BridgeHandler
import com.valdano.intent.sdk.bridges.DataStore
import com.valdano.intent.sdk.bridges.FakeWebBridgeHandler
import com.valdano.intent.sdk.eazyOtp.bridges.EazyOTPBridgeHandler
import com.valdano.intent.sdk.widgets.PhWebView
import core.EventDispatcher
import core.ObjectFactory
import core.SdkContext
import events.EventRegistry
import bridge.BridgeCallbackHost
import jsbridge.PayPageJsBridge
import logging.AppLogger
import model.PayPageContextRequest
import sdkhelper.ObjectFactoryCleaner
import viewmodel.WebViewModel
import viewstate.ViewState
import webclient.WebFragmentCallbacks
import webclient.WebViewClientImpl

class EazyOtpWebFragment : Fragment(), WebFragmentCallbacks, BridgeCallback {
    lateinit var webViewModel: WebViewModel
    lateinit var dataStore: DataStore
    lateinit var bridgeHandler: BridgeHandler
    /**
     * A single instance is registered under two JavaScript names, SMSManager and
     * PermissionManager, so both share its state.
     */
    @JvmField
    val fakeWebBridgeHandler = FakeWebBridgeHandler()
    lateinit var objectFactory: ObjectFactory
    lateinit var webView: PhWebView
    companion object {
        var requestCounter = 0
        fun onJavascriptResult(result: String?) {
        }

    }

    private val jsInterfaceList = arrayListOf<Any>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = requireView().findViewById(R.id.webView)

        // The arguments must carry an ObjectFactory under "data_factory", or the cast to a
        // non-null type throws.
        objectFactory = arguments?.getParcelable<ObjectFactory>(
            "data_factory"
        ) as ObjectFactory
        // The model is scoped to the activity, so the activity can post ViewState values that this
        // fragment observes.
        webViewModel = ViewModelProvider(requireActivity()).get(WebViewModel::class.java)

        val initializationBundle = objectFactory.create<ObjectFactory.InitializationBundle>(
            ObjectFactory.InitializationBundle::class.java
        )
        // The bundle holds "bridgeCallback" only when the host activity implements
        // BridgeCallbackHost.
        if (activity is BridgeCallbackHost) {
            initializationBundle.put("bridgeCallback", activity)
        }
        // The bundle must be complete before the create calls below, because bridgeHandler,
        // dataStore and the EazyOTPBridgeHandler all get this same bundle.
        initializationBundle.put("EazyOTPBridgeHandlerCallback", this)
        bridgeHandler = objectFactory.create(BridgeHandler::class.java, initializationBundle)
        dataStore = objectFactory.create(DataStore::class.java, initializationBundle)

        // mixedContentMode exists from API 21 onward, and compatibility mode lets an https page
        // load some http subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webView.webChromeClient = WebChromeClientImpl()

        val jsBridge = PayPageJsBridge()
        // The context is serialized once, here, so the page reads a fixed snapshot through
        // PayPageContext.
        jsBridge.contextJson = objectFactory.create<PayPageContextRequest>(PayPageContextRequest::class.java).toJsonString()
        // The interfaces are added before loadUrl so the first page load can see them.
        webView.addJavascriptInterface(jsBridge, "PayPageContext")
        webView.addJavascriptInterface(dataStore, "NativeStore")
        webView.addJavascriptInterface(bridgeHandler, "NativeSDK")
        webView.addJavascriptInterface(fakeWebBridgeHandler, "SMSManager")
        webView.addJavascriptInterface(fakeWebBridgeHandler, "PermissionManager")
        webView.addJavascriptInterface(
            objectFactory.create(EazyOTPBridgeHandler::class.java, initializationBundle),
            "EazyOTPBridgeHandler"
        )

        // WebViewClientImpl gets this fragment as its WebFragmentCallbacks.
        webView.webViewClient =
            WebViewClientImpl(this)
        webView.clearCache(true)
        // On recreation the saved history is restored, but the loadUrl below still runs
        // afterwards.
        if (null != savedInstanceState) {
            webView.restoreState(savedInstanceState)
        }
        // Because the observer is bound to viewLifecycleOwner, it stops when the view is
        // destroyed, not the fragment.
        webViewModel.viewState.observe(viewLifecycleOwner) { viewState ->
            if (viewState is ViewState.ExecuteJavascript) {
                runJavascriptOnUiThread(viewState.javascript)
            }
        }
        val url = arguments?.getString("URL")
        webView.settings?.cacheMode = WebSettings.LOAD_DEFAULT

        webView.loadUrl(url)
    }

    override fun onStop() {
        webView.removeAllViews()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This writes the WebView state that restoreState reads in onViewCreated.
        webView.saveState(outState);
    }

    override fun onReceivedError(url: String, error: String, title: String) {
        AppLogger.debug("WebFragment", "onReceivedError")
    }

    /**
     * Loading is stopped and the callbacks and interfaces are detached before destroy(), which
     * comes last. The factory is cleaned only after the WebView no longer uses its objects.
     */
    override fun onDestroy() {
        webView.removeAllViews()
        webView.stopLoading()
        webView.setWebChromeClient(null);
        webView.removeJavascriptInterface("EazyOTPBridgeHandler")
        webView.removeJavascriptInterface("NativeSDK")
        webView.removeJavascriptInterface("NativeStore")
        webView.removeJavascriptInterface("SMSManager")
        webView.removeJavascriptInterface("PermissionManager")
        webView.clearHistory()
        webView.destroy()
        ObjectFactoryCleaner.clean(objectFactory)
        super.onDestroy()
    }

    override fun onPageLoaded(url: String) {
    }

    override fun onOtpFieldsSelected(
        selectedTextBoxJs: String,
        selectedSubmitJs: String,
        selectedResendJs: String?
    ) {
    }

    /**
     * Success is signalled by the literal string "undefined". For example, "undefined" gives
     * otpSubmitted true, and any other text is an error message.
     */
    override fun onOtpSubmitted(error: String) {
        val otpSubmitted = error == "undefined"
        val eventParams = EventRegistry.events
        // The error is written under the key "error" in the map from EventRegistry.events, and
        // every entry of that map becomes a param of the EAZY_OTP_SUBMITTED event.
        eventParams["error"] = error
        try {
            val eventDispatcher = SdkContext.objectFactory.create<EventDispatcher>(EventDispatcher::class.java)
            val eventBuilder = eventDispatcher.createEvent("EAZY_OTP_SUBMITTED")
            for ((key, value) in eventParams) {
                eventBuilder.addParam(key, value)
            }
            eventDispatcher.dispatch(eventBuilder)
        } catch (t: Exception) {
            AppLogger.error("EventDebug", "error in send event", t)
        }
        AppLogger.debug("WebFragment","otpSubmitted: $otpSubmitted")
    }

    override fun onOtpResend(error: String) {
        val selectedResendJs: String? = null
        // This uses the same "undefined" convention as onOtpSubmitted. Only a successful resend
        // publishes "SUCCESS" to EventRegistry.
        val resendSuccess = error == "undefined"
        if (resendSuccess) {
            AppLogger.debug("WebFragment","onOtpResend: resendOTPSuccess")
            requireActivity().runOnUiThread {
                // no UI change on resend
            }
            AppLogger.debug("WebFragment","onOtpResend: selectedResendJs: $selectedResendJs")
            EventRegistry.publish("SUCCESS")
        } else {
            AppLogger.debug("WebFragment","onOtpResend: selectedResendJs: $selectedResendJs")
            AppLogger.debug("WebFragment","onOtpResend: error: $error")
        }
    }

    /**
     * evaluateJavascript must run on the UI thread. A null script throws at the !! operator, and
     * requireActivity throws once the fragment is detached.
     */
    fun runJavascriptOnUiThread(javaScript: String?) {
        requireActivity().runOnUiThread {
            webView.evaluateJavascript(javaScript!!) { result ->
                onJavascriptResult(result)
            }
        }
    }
}
