/*
 * Logs to android.util.Log only when the enabled flag given at construction is true, and that flag
 * never changes afterwards. Only info and the five *Source methods check it; debug, error, verbose
 * and warn drop every call whatever the flag. Tags and source messages are built by
 * Logger.MessageFormatter exactly as in AndroidLogger, so output from the two matches when logging
 * is on.
 */
package logging

import android.util.Log

class GatedLogger(
    private val enabled: Boolean
) : Logger {
    override fun debug(tag: String, message: String, e: Exception?) {
        // No-op
    }

    override fun error(tag: String, message: String, e: Exception?) {
        // No-op
    }

    override fun verbose(tag: String, message: String, e: Exception?) {
        // No-op
    }

    override fun warn(tag: String, message: String, e: Exception?) {
        // No-op
    }

    override fun info(tag: String, message: String, e: Exception?) {
        // With the flag off, even a passed exception is dropped, so nothing reaches Log.
        if (enabled) {
            e?.let {
                Log.i(
                    tag.formatTag(),
                    message,
                    it
                )
            } ?: run {
                Log.i(
                    tag.formatTag(),
                    message
                )
            }
        }
    }

    override fun debugSource(tag: String, message: String?, lineNumber: Int?, sourceId: String?) {
        if (enabled) {
            Log.d(
                Logger.MessageFormatter.formatTag(tag),
                Logger.MessageFormatter.formatMessage(message, lineNumber, sourceId)
            )
        }
    }

    override fun warnSource(tag: String, message: String?, lineNumber: Int?, sourceId: String?) {
        if (enabled) {
            Log.w(
                Logger.MessageFormatter.formatTag(tag),
                Logger.MessageFormatter.formatMessage(message, lineNumber, sourceId)
            )
        }
    }

    override fun infoSource(tag: String, message: String?, lineNumber: Int?, sourceId: String?) {
        if (enabled) {
            Log.i(
                Logger.MessageFormatter.formatTag(tag),
                Logger.MessageFormatter.formatMessage(message, lineNumber, sourceId)
            )
        }
    }

    override fun errorSource(tag: String, message: String?, lineNumber: Int?, sourceId: String?) {
        if (enabled) {
            Log.e(
                Logger.MessageFormatter.formatTag(tag),
                Logger.MessageFormatter.formatMessage(message, lineNumber, sourceId)
            )
        }
    }

    override fun noticeSource(tag: String, message: String?, lineNumber: Int?, sourceId: String?) {
        if (enabled) {
            // Notice entries go out at info level, since Log has no separate notice level.
            Log.i(
                Logger.MessageFormatter.formatTag(tag),
                Logger.MessageFormatter.formatMessage(message, lineNumber, sourceId)
            )
        }
    }

    private fun String.formatTag(): String {
        // Used only by info; the *Source methods call the formatter directly, with identical
        // output.
        return Logger.MessageFormatter.formatTag(this)
    }
}
