package utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.community.activities.MessageActivity

/** Opens the community chat that a deep link (the COMMUNITY_CHAT tab) names in its "CHANNEL" extra. */
object ChatNavigator {
    fun shouldHandle(extras: Bundle) = extras.containsKey("CHANNEL")

    fun createIntent(context: Context, extras: Bundle): Intent = Intent(context, MessageActivity::class.java).putExtras(extras)
}
