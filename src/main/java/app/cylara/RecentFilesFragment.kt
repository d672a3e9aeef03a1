/*
 * Lists the recent files of one channel. On view creation it sends LoadRecentFiles with the
 * channel id from the "CHANNEL" argument to the ChannelViewModel, which is scoped to the activity.
 * renderState reacts only to the recentFiles part of each state. Only the loaded state changes the
 * screen, by setting the list adapter and switching the empty view; the loading and failure states
 * leave the screen as it is.
 */
package app.cylara

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import adapter.FileListAdapter
import app.channel.BaseChannelFragment
import app.channel.ChannelViewEvent
import app.channel.ChannelViewModel
import app.channel.ChannelViewState
import app.channel.RecentFilesState
import app.databinding.RecentFilesBinding
import utils.ScreenTracker
import model.AssetModel
import app.models.ChannelModel
import com.mathongo.courses.R

class RecentFilesFragment : BaseChannelFragment<ChannelViewState, ChannelViewEvent, ChannelViewModel>() {
    override val viewModel: ChannelViewModel by activityViewModels()
    lateinit var binding: RecentFilesBinding

    override fun renderState(viewState: ChannelViewState) {
        // A state with no recentFiles part is ignored.
        viewState.recentFiles?.let {
            when (it) {
                is RecentFilesState.LoadingState -> {

                }
                is RecentFilesState.LoadedState -> {
                    // A screen view is recorded each time a loaded state is rendered.
                    ScreenTracker.trackScreenView()
                    it.result?.let {
                        it.files?.let {
                            binding.filesList.adapter = FileListAdapter(requireActivity() as AppCompatActivity, it as ArrayList<AssetModel>)
                        }
                    }
                    // The empty view appears when no adapter has been set, because the result or
                    // its files were null, or when the adapter's list is null or empty.
                    binding.emptyView.visibility = if (binding.filesList.adapter == null || (binding.filesList.adapter as FileListAdapter).filesList.isNullOrEmpty()) View.VISIBLE else View.GONE
                }
                is RecentFilesState.FailedState -> {

                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_recent_files, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val channel = arguments?.getParcelable<ChannelModel>("CHANNEL")
        // A missing argument sends a null channel id.
        viewModel.handle(ChannelViewEvent.LoadRecentFiles(channel?.id))
    }

    companion object {
        fun newInstance(
            channelModel: ChannelModel
        ): RecentFilesFragment {
            val detailsFragment = RecentFilesFragment()
            val args = Bundle()
            // The key must match the one onViewCreated reads.
            args.putParcelable("CHANNEL", channelModel)
            detailsFragment.arguments = args
            return detailsFragment
        }
    }
}
