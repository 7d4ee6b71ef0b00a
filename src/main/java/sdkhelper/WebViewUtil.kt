package sdkhelper

import logging.AppLogger
import java.net.MalformedURLException
import java.net.URL

object WebViewUtil {
    @JvmStatic
    fun isValidUrl(url: String?): Boolean {
        // Accepts only https URLs (any case) whose host ends in ".valdano.com" and whose text
        // lacks "javascript"; a URL that does not parse is invalid.
        val isValid = if (url != null && url.isNotEmpty() && url.lowercase().startsWith("https://")) {
            val uri = try { URL(url) } catch (e: MalformedURLException) { null }
            val host = uri?.host.orEmpty()
            host.endsWith(".valdano.com") && !url.lowercase().contains("javascript")
        } else {
            false
        }
        AppLogger.debug("WebViewUtil", "$url url validity result : $isValid")
        return isValid
    }
}
