package com.galridex.reader.mvi

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import com.galridex.reader.home.activities.BaseActivity
import mvi.LogTags
import mvi.MviViewModel

/**
 * An implementation of Activity coupled with the MVI approach.
 * To be used with the [MviViewModel].
 *
 * @property viewStateObserver the observer bound to the activity's lifecycle to listen for
 * ViewState changes.
 *
 */
abstract class BaseMviActivity<STATE, EVENT, out ViewModel : MviViewModel<STATE, EVENT>> : BaseActivity() {

    abstract fun getViewModel(): ViewModel

    abstract fun renderState(state: STATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this activity as lifecycle owner, so the binding follows the activity's
        // lifecycle.
        getViewModel().viewState().observe(this, viewStateObserver)
    }

    /**
     * Initialized during construction, so it is set before onCreate registers it despite being
     * declared below.
     */
    private val viewStateObserver: Observer<STATE> = Observer { state -> dispatchViewState(state) }

    private fun dispatchViewState(state: STATE) {
        Log.d(LogTags.tag(this), "observed viewState : $state")
        renderState(state)
    }
}
