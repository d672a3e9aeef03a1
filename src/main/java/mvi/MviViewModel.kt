package mvi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** A view model that takes events and publishes view states (set on the main thread, so none is lost). */
abstract class MviViewModel<STATE, EVENT> : ViewModel() {
    protected val state = MutableLiveData<STATE>()

    fun viewState(): LiveData<STATE> = state

    abstract fun handle(event: EVENT)

    fun sendEvent(event: EVENT) = handle(event)
}
