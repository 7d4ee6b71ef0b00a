/*
 * Each static method forwards to the current logger, so replacing logger redirects all later SDK
 * logging; it starts as AndroidLogger, and the exception argument defaults to null.
 */
package logging

/**
 * The SDK's logging entry point; hands every call on to `logger`, which init picks.
 */
object AppLogger {
    @JvmStatic
    var logger: Logger = AndroidLogger

    @JvmStatic
    @JvmOverloads
    fun debug(tag: String, message: String, e: Exception? = null) = logger.debug(tag, message, e)

    @JvmStatic
    @JvmOverloads
    fun info(tag: String, message: String, e: Exception? = null) = logger.info(tag, message, e)

    @JvmStatic
    @JvmOverloads
    fun warn(tag: String, message: String, e: Exception? = null) = logger.warn(tag, message, e)

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, message: String, e: Exception? = null) = logger.error(tag, message, e)
}
