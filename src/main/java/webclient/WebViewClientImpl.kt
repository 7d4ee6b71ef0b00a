/*
 * Forwards WebView load events to a WebFragmentCallbacks. Each nullable platform value is turned
 * into a string, so the callbacks never receive null.
 */
package webclient

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Tells the fragment when a page finishes loading or fails.
 */
class WebViewClientImpl(private val callbacks: WebFragmentCallbacks) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Runs after the superclass handler; a null url arrives as an empty string.
        callbacks.onPageLoaded(url.orEmpty())
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // This overload is called for any failed resource, not only the main page. A missing
        // request, error or view gives an empty url, description or title.
        callbacks.onReceivedError(
            request?.url?.toString().orEmpty(),
            error?.description?.toString().orEmpty(),
            view?.title.orEmpty()
        )
    }
}
