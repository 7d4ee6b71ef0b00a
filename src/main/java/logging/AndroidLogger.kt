/*
 * Forwards every Logger call straight to android.util.Log as a singleton, with no filtering and no
 * state kept between calls. Each level method first passes the tag through
 * Logger.MessageFormatter.formatTag, so every entry carries the shared suffix. The *Source methods
 * also flatten their nullable message, line number and source id into one string with
 * formatMessage before logging.
 */
package logging

import android.util.Log
import androidx.annotation.CallSuper

object AndroidLogger: Logger {

    override fun debug(tag: String, message: String, e: Exception?) {
        // When an exception is given, the three-argument Log overload is used so its stack trace
        // is written; otherwise the ?: run branch logs the message alone. The same split is
        // repeated in every level method below.
        e?.let {
            Log.d(
                Logger.MessageFormatter.formatTag(tag),
                message,
                it
            )
        } ?: run {
            Log.d(
                Logger.MessageFormatter.formatTag(tag),
                message
            )
        }
    }

    override fun error(tag: String, message: String, e: Exception?) {
        e?.let {
            Log.e(
                Logger.MessageFormatter.formatTag(tag),
                message,
                it
            )
        } ?: run {
            Log.e(
                Logger.MessageFormatter.formatTag(tag),
                message
            )
        }
    }

    override fun verbose(tag: String, message: String, e: Exception?) {
        e?.let {
            Log.v(
                Logger.MessageFormatter.formatTag(tag),
                message,
                it
            )
        } ?: run {
            Log.v(
                Logger.MessageFormatter.formatTag(tag),
                message
            )
        }
    }

    override fun warn(tag: String, message: String, e: Exception?) {
        e?.let {
            Log.w(
                Logger.MessageFormatter.formatTag(tag),
                message,
                it
            )
        } ?: run {
            Log.w(
                Logger.MessageFormatter.formatTag(tag),
                message
            )
        }
    }

    @CallSuper
    override fun info(tag: String, message: String, e: Exception?) {
        // tag.formatTag() is the private extension at the end of this object and gives the same
        // result as calling MessageFormatter.formatTag directly, e.g. "Net" becomes "Net_PPE".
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

    @CallSuper
    override fun debugSource(tag: String, message: String?, lineNumber: Int?, sourceId: String?) {
        // Null parts are not rejected here; formatMessage prints them as the text null.
        Log.d(Logger.MessageFormatter.formatTag(tag), Logger.MessageFormatter.formatMessage(message, lineNumber, sourceId))
    }

    @CallSuper
    override fun warnSource(tag: String, message: String?, lineNumber: Int?, sourceId: String?) {
        Log.w(Logger.MessageFormatter.formatTag(tag), Logger.MessageFormatter.formatMessage(message, lineNumber, sourceId))
    }

    @CallSuper
    override fun infoSource(tag: String, message: String?, lineNumber: Int?, sourceId: String?) {
        Log.i(Logger.MessageFormatter.formatTag(tag), Logger.MessageFormatter.formatMessage(message, lineNumber, sourceId))
    }

    @CallSuper
    override fun errorSource(tag: String, message: String?, lineNumber: Int?, sourceId: String?) {
        Log.e(Logger.MessageFormatter.formatTag(tag), Logger.MessageFormatter.formatMessage(message, lineNumber, sourceId))
    }

    @CallSuper
    override fun noticeSource(tag: String, message: String?, lineNumber: Int?, sourceId: String?) {
        // Log has no notice level of its own, so notice entries are written at info level, the
        // same as infoSource.
        Log.i(Logger.MessageFormatter.formatTag(tag), Logger.MessageFormatter.formatMessage(message, lineNumber, sourceId))
    }

    private fun String.formatTag(): String {
        return Logger.MessageFormatter.formatTag(this)
    }
}
