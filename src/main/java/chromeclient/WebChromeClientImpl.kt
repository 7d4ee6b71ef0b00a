/*
 * Forwards every console message of the pay page's web view to AppLogger.logger with its line
 * number and source, choosing the log method by the message's level.
 */
package chromeclient

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import logging.AppLogger

/**
 * Hands the pay page's console messages to the logger, at the level of each message.
 */
class WebChromeClientImpl : WebChromeClient() {

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        val message = consoleMessage.message()
        val lineNumber = consoleMessage.lineNumber()
        val sourceId = consoleMessage.sourceId()
        // TIP goes to notice. LOG and any other level go to info.
        when (consoleMessage.messageLevel()) {
            ConsoleMessage.MessageLevel.DEBUG -> AppLogger.logger.debugSource(TAG, message, lineNumber, sourceId)
            ConsoleMessage.MessageLevel.WARNING -> AppLogger.logger.warnSource(TAG, message, lineNumber, sourceId)
            ConsoleMessage.MessageLevel.ERROR -> AppLogger.logger.errorSource(TAG, message, lineNumber, sourceId)
            ConsoleMessage.MessageLevel.TIP -> AppLogger.logger.noticeSource(TAG, message, lineNumber, sourceId)
            else -> AppLogger.logger.infoSource(TAG, message, lineNumber, sourceId)
        }
        // Returning true marks the message as handled by the app.
        return true
    }

    companion object {
        const val TAG = "WebChromeClient"
    }
}
