/*
 * Holds the web view's latest ViewState as observable LiveData in a ViewModel, so the state
 * outlives configuration changes.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import viewstate.ViewState

class WebViewModel : ViewModel() {
    val viewState = MutableLiveData<ViewState>()
}
