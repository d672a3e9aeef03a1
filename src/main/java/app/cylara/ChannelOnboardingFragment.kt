/*
 * Shows a welcome screen for one channel, which is passed in as an argument under "CHANNEL". The
 * screen has a greeting with the channel name and a list of onboarding items that
 * ChannelListMapper builds from that channel. The view model is shared with the activity, but
 * renderState handles no state, so nothing here reacts to view-model updates.
 */
package app.cylara

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import adapter.ChannelOnboardingAdapter
import app.channel.BaseChannelFragment
import app.channel.ChannelViewEvent
import app.channel.ChannelViewModel
import app.channel.ChannelViewState
import app.databinding.ChannelOnboardingBinding
import app.helpers.ChannelListMapper
import app.models.ChannelModel
import com.mathongo.courses.R

class ChannelOnboardingFragment : BaseChannelFragment<ChannelViewState, ChannelViewEvent, ChannelViewModel>() {
    override val viewModel: ChannelViewModel by activityViewModels()
    lateinit var binding: ChannelOnboardingBinding

    override fun renderState(viewState: ChannelViewState) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is created before the base onCreateView runs, and the base's returned view
        // is discarded in favour of binding.root.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_channels_onboarding, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val channel = arguments?.getParcelable<ChannelModel>("CHANNEL")
        // With no argument the template prints the null name, giving "Welcome to null".
        binding.welcomeText.text = "Welcome to ${channel?.name}"
        binding.onboardingList.adapter = ChannelOnboardingAdapter(requireActivity() as AppCompatActivity,  ChannelListMapper.buildOnboardingItems(channel))
    }

    companion object {
        fun newInstance(
            channelModel: ChannelModel
        ): ChannelOnboardingFragment {
            val detailsFragment = ChannelOnboardingFragment()
            val args = Bundle()
            // The key must match the one onViewCreated reads.
            args.putParcelable("CHANNEL", channelModel)
            detailsFragment.arguments = args
            return detailsFragment
        }
    }
}
