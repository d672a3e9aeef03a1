package app.helpers

import androidx.annotation.StringRes
import app.models.ChannelModel
import com.mathongo.courses.R

/** The welcome items of a channel, from what the channel tells about itself. */
object ChannelListMapper {
    /** A welcome item: its title and the lines it opens to. */
    data class OnboardingItem(@StringRes val title: Int, val lines: List<String>)

    fun buildOnboardingItems(channel: ChannelModel?): ArrayList<OnboardingItem> {
        val items = ArrayList<OnboardingItem>()
        channel?.description?.let { items.add(OnboardingItem(R.string.onboarding_about, listOf(it))) }
        channel?.suggestions?.takeIf { it.isNotEmpty() }?.let { items.add(OnboardingItem(R.string.onboarding_say_hello, it)) }
        return items
    }
}
