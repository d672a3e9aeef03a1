/*
 * Builds its own view in code, a vertical LinearLayout inside a ScrollView. It fills the list once
 * when created, then again on every drawer opening through a listener on the activity's
 * drawer_layout. Each fill clears the list and adds text entries in a fixed order, skipping those
 * whose session flag or organisation value is empty or off. Every entry closes the drawer before
 * running its action.
 */
package fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import app.billing.ActionBottomSheet
import com.galridex.reader.fragments.ReferNEarnActivity
import com.galridex.reader.home.activities.AffiliateActivity
import com.galridex.reader.home.activities.HomeActivity
import com.mathongo.courses.R
import util.SessionUtility

/**
 * The home screen's side drawer: the organisation's pages and social pages, rating the app and
 * WhatsApp, through HomeActivity's open*() links. Filled again each time the drawer opens, as the
 * organisation's config may arrive after the screen starts.
 */
class CommunityDrawerFragment : Fragment() {
    companion object {
        fun newInstance() = CommunityDrawerFragment()
    }

    private lateinit var list: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Padding values are raw pixels, not dp.
        list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; setPadding(0, 48, 0, 48) }
        return ScrollView(requireContext()).apply { addView(list) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fill()
        drawer().addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) = fill()
        })
    }

    /**
     * requireActivity throws once the fragment is detached, so this lookup works only while the
     * fragment is attached.
     */
    private fun drawer() = requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout)

    private fun fill() {
        // Outside HomeActivity the list is left untouched, because the entries call HomeActivity's
        // methods.
        val home = activity as? HomeActivity ?: return
        val session = SessionUtility.getInstance(home)
        // Adds an entry only when shown. A tap closes the drawer towards its start edge before the
        // action runs.
        fun item(label: Int, shown: Boolean = true, action: () -> Unit) {
            if (shown) list.addView(TextView(home).apply {
                setText(label)
                textSize = 16f
                setPadding(48, 32, 48, 32)
                setOnClickListener { drawer().closeDrawer(GravityCompat.START); action() }
            })
        }
        // A page link counts as set when its footerOptions value is non-empty.
        fun page(key: String) = session.getOrganizationOption("footerOptions", key).isNotEmpty()
        // Clearing first means that refilling on each opening never duplicates entries.
        list.removeAllViews()
        item(R.string.home_about_us) { home.openAboutUs() }
        item(R.string.home_blogs) { home.openBlogs() }
        item(R.string.home_help) { home.openHelp() }
        // The affiliate and refer entries follow the session's flags.
        item(R.string.affiliate_dashboard, session.isAffiliateEnabled) { startActivity(Intent(home, AffiliateActivity::class.java)) }
        item(R.string.referearn, session.isReferAndEarnEnabled) { startActivity(Intent(home, ReferNEarnActivity::class.java)) }
        item(R.string.home_facebook, page("fbPage")) { home.openFacebook() }
        item(R.string.home_instagram, page("instaPage")) { home.openInstagram() }
        item(R.string.home_linkedin, page("linkedinPage")) { home.openLinkedin() }
        item(R.string.home_twitter, page("twitterPage")) { home.openTwitter() }
        item(R.string.home_youtube, page("yPage")) { home.openYoutube() }
        item(R.string.home_rate_app) { home.rateApp() }
        item(R.string.home_whatsapp_us, session.getOrganizationString("whatsappMobileNumber").isNotEmpty()) {
            // Leaving the app for WhatsApp with a prepared message is confirmed first.
            val sheet = ActionBottomSheet.newInstance(getString(R.string.home_whatsapp_confirm))
            // Only the positive action leaves for WhatsApp; both buttons dismiss the sheet.
            sheet.setOnPositiveAction { sheet.dismiss(); home.openWhatsApp() }
            sheet.setOnNegativeAction { sheet.dismiss() }
            sheet.show(parentFragmentManager, "whatsapp")
        }
    }
}
