/*
 * Declares the logging contract for the package: one exception-carrying method per level, plus
 * *Source variants that take a nullable message, line number and source id. MessageFormatter holds
 * the tag and message rules that both implementations shown apply.
 */
package logging

import androidx.annotation.CallSuper

interface Logger {

    fun debug(tag: String, message: String, e: Exception?)

    fun error(tag: String, message: String, e: Exception?)

    fun verbose(tag: String, message: String, e: Exception?)

    fun warn(tag: String, message: String, e: Exception?)

    @CallSuper
    fun info(tag: String, message: String, e: Exception?)

    @CallSuper
    fun debugSource(tag: String, message: String?, lineNumber: Int?, sourceId: String?)

    @CallSuper
    fun warnSource(tag: String, message: String?, lineNumber: Int?, sourceId: String?)

    @CallSuper
    fun infoSource(tag: String, message: String?, lineNumber: Int?, sourceId: String?)

    @CallSuper
    fun errorSource(tag: String, message: String?, lineNumber: Int?, sourceId: String?)

    @CallSuper
    fun noticeSource(tag: String, message: String?, lineNumber: Int?, sourceId: String?)

    object MessageFormatter {
        fun formatMessage(message: String?, lineNumber: Int?, sourceId: String?): String {
            // Each part is inserted even when null, e.g. ("x", null, "a.js") gives "WV: Message :
            // x, LineNumber : null, SourceId : a.js".
            return "WV: Message : $message, LineNumber : $lineNumber, SourceId : $sourceId"
        }

        fun formatTag(tag: String): String {
            return "${tag}_PPE"
        }
    }
}
