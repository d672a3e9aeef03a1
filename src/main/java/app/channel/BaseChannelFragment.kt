package app.channel

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import mvi.MviViewModel

/** A fragment that renders its view model's states while its view lives. */
abstract class BaseChannelFragment<STATE, EVENT, VM : MviViewModel<STATE, EVENT>> : Fragment() {
    abstract val viewModel: VM

    abstract fun renderState(viewState: STATE)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new view starts afresh: a state published before it is not rendered again
        val published = viewModel.viewState().value
        viewModel.viewState().observe(viewLifecycleOwner) { if (it !== published) renderState(it) }
    }
}
