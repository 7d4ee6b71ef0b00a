/*
 * Models commands for the fragment as a sealed class; ExecuteJavascript carries the script text to
 * run.
 */
package viewstate

/**
 * What the web view's fragment is asked to do.
 */
sealed class ViewState {
    data class ExecuteJavascript(val javascript: String) : ViewState()
}
