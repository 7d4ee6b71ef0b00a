/*
 * Lets the web view client report page loads and load errors to its owner as plain strings.
 */
package webclient

interface WebFragmentCallbacks {
    fun onReceivedError(url: String, error: String, title: String)

    fun onPageLoaded(url: String)
}
