/*
 * Finds the welcome line and the list of welcome items once, through PlainDataBinding's find, when
 * the binding is built.
 */
package app.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import app.community.databinding.PlainDataBinding
import com.mathongo.courses.R

/** fragment_channels_onboarding: a channel's welcome line and its welcome items. */
class ChannelOnboardingBinding(root: View) : PlainDataBinding(root) {
    /**
     * Takes a binding component and ignores it, building from the root alone.
     */
    constructor(component: DataBindingComponent?, root: View) : this(root)

    @JvmField val welcomeText: TextView = find(R.id.welcome_text)
    @JvmField val onboardingList: RecyclerView = find(R.id.onboarding_list)
}
