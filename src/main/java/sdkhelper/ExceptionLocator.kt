/*
 * Turns a depth into the text of one frame of the current thread's stack, so a caller can record
 * where something happened.
 */
package sdkhelper

object ExceptionLocator {
    /**
     * The stack frame `place` levels above the caller of locate, as text; empty when the stack is
     * not that deep.
     */
    @JvmStatic
    fun locate(place: Int): String {
        // 0 is getStackTrace, 1 is locate itself and 2 its caller
        return Thread.currentThread().stackTrace.getOrNull(2 + place)?.toString().orEmpty()
    }
}
