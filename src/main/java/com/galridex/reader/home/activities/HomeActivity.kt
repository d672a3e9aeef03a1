/*
 * Hosts the main screen: a bottom navigation bar with home, library, community and account tabs,
 * whose fragments share frame_container next to a drawer fragment in frame_drawer. Each tap goes
 * through the listener set in setupListeners. The listener records analytics, updates previousTab,
 * currentTab and currentTabIndex, then calls a loader. Each loader hides every content fragment,
 * records the tab in tabBackStack, and shows the tab's existing fragment or adds a new one;
 * onBackPressed walks that history back through the same listener. Deep links arrive as a
 * GO_TO_TAB extra and are routed by switchScreen, both in onCreate and in onNewIntent. Play in-app
 * updates use request code 119 in both check methods, and onActivityResult handles the results, so
 * the update checks must run before their results can arrive.
 */
package com.galridex.reader.home.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.community.activities.AudioRoomsActivity
import com.community.activities.MessageActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.mathongo.courses.R
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.CommunityActivity
import com.galridex.reader.activity.LoginLogoutWebViewActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.galridex.reader.fragments.ReferNEarnActivity
import com.galridex.reader.onboarding.activities.CustomFieldsActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import databinding.HomeBinding
import app.billing.AccountFragment
import app.billing.NoConnectionFragment
import app.billing.ShoppingCartFragment
import profile.TermsUpdateDialog
import app.dialogs.BaseSessionFragment
import fragments.CommunityDrawerFragment
import app.dialogs.CommunityFragment
import app.dialogs.LibraryFragment
import app.dialogs.MarketingConsentDialog
import app.dialogs.MembershipPlanSheet
import app.dialogs.StoreFragment
import app.dialogs.NewStoreFragment
import app.utils.AnalyticsTracker
import utils.AnyFeedRepository
import util.AppUtils
import utils.ArgumentKeys
import utils.ChatNavigator
import utils.CheckoutUtils
import utils.LoginGate
import utils.MembershipDialogHelper
import utils.PriceFormatter
import util.SessionUtility
import network.ApiError
import navigation.LoginSource
import audio.AudioRooms
import socket.SocketManager
import utils.CommunityTracker
import analytics.ConnectivityMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Date
import kotlin.math.roundToInt

class HomeActivity : BaseActivity() {
    private var drawerFragment: CommunityDrawerFragment? = null

    /**
     * Set to true only by handleSignUpFlow, when the launching intent carries IS_SIGN_UP; other
     * classes can read it but not change it.
     */
    var isSignUp = false
        private set
    /**
     * Holds a NewStoreFragment or a StoreFragment, chosen when it is first created; it is reused
     * for as long as it stays added to the fragment manager.
     */
    private var homeFragment: BaseSessionFragment? = null
    private var libraryFragment: LibraryFragment? = null
    private var communityFragment: CommunityFragment? = null
    private var profileFragment: AccountFragment? = null


    /**
     * Stored by checkForAppUpdate only when an update is required or due; onActivityResult reads
     * staleness days from it, which stays null until a result has been stored.
     */
    private var appUpdateInfo: AppUpdateInfo? = null

    /**
     * True for 2000 ms after the first back press on home with an empty tab history; a second
     * press inside that window finishes the activity.
     */
    private var backPressedOnce = false

    lateinit var binding: HomeBinding

    private val TAG = "HomeActivity"

    /**
     * These keys serve as tabBackStack entries and as fragment back-stack names, and they are
     * compared by value in every when over tabs.
     */
    private val homeTab = "home"
    private val libraryTab = "library"
    private val communityTab = "community"
    private val accountTab = "account"
    /**
     * Visited tabs with the most recent last, holding at most 4 entries and no duplicates, as kept
     * by pushBackStack and popped in onBackPressed.
     */
    private val tabBackStack = ArrayList<String>()
    private var previousTab = homeTab
    private var currentTab = homeTab

    /**
     * A 1-based tab position from 1 to 4, sent to analytics together with the tab key on every tab
     * change.
     */
    private var currentTabIndex = 1
    /**
     * Overwritten with the Play-reported version code each time checkForAppUpdate gets a result;
     * onActivityResult uses it to decide whether the update is mandatory.
     */
    private var availableVersionCode = 1
    /**
     * Both update flows start with this code, so onActivityResult handles the results of the
     * resume flow and the fresh flow in the same way.
     */
    private val updateRequestCode = 119

    // ── Bottom navigation ─────────────────────────────────────────────────────

    private fun selectBottomNavItem() {
        // Maps currentTab to its menu item id; an unknown key returns with the selection
        // unchanged.
        val id = when (currentTab) {
            homeTab      -> R.id.home
            libraryTab   -> R.id.library
            communityTab -> R.id.community
            accountTab   -> R.id.account
            else         -> return
        }
        // Selecting an item this way runs the item-selected listener, so the tab's fragment is
        // loaded and previousTab and currentTab are updated just as they are for a tap.
        binding.bottomNavigation.setSelectedItemId(id)
    }

    private fun setupListeners() {
        // Every branch reports the new tab and index together with the old ones before changing
        // state, so analytics sees the move from, for example, library (2) to account (4).
        // Returning true marks the item as selected.
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.home -> {
                    AnalyticsTracker.trackTabChange(homeTab, currentTab, 1, currentTabIndex)
                    previousTab = currentTab
                    currentTab = homeTab
                    currentTabIndex = 1
                    loadHomeFragment()
                    true
                }
                R.id.library -> {
                    AnalyticsTracker.trackTabChange(libraryTab, currentTab, 2, currentTabIndex)
                    previousTab = currentTab
                    currentTab = libraryTab
                    currentTabIndex = 2
                    loadLibraryFragment()
                    true
                }
                R.id.community -> {
                    // The item is marked selected at once, but the tab state and openCommunity
                    // change only 250 ms later; until then currentTab still holds the tab the user
                    // left.
                    Handler(Looper.getMainLooper()).postDelayed({
                        AnalyticsTracker.trackTabChange(
                            communityTab, currentTab, 3, currentTabIndex, sessionUtility.isNewCommunity()
                        )
                        previousTab = currentTab
                        currentTab = communityTab
                        currentTabIndex = 3
                        openCommunity()
                    }, 250L)
                    true
                }
                R.id.account -> {
                    AnalyticsTracker.trackTabChange(accountTab, currentTab, 4, currentTabIndex)
                    previousTab = currentTab
                    currentTab = accountTab
                    currentTabIndex = 4
                    loadProfileFragment()
                    true
                }
                else -> false
            }
        }

        // The footer opens the cart sheet, and the button starts checkout directly with this
        // activity.
        findViewById<RelativeLayout>(R.id.rl_cart_footer).setOnClickListener { ShoppingCartFragment.getInstance().show(supportFragmentManager, "cart") }
        findViewById<MaterialButton>(R.id.btn_checkout).setOnClickListener { CheckoutUtils.startCheckout(this) }

        // Remove community tab from bottom nav if community is not enabled
        if (!sessionUtility.isFeatureEnabled("discussion") &&
            !sessionUtility.isNewCommunity() &&
            !sessionUtility.isClubMember()
        ) {
            // Removed after the titles are set in onCreate, so getBottomNavTitles still finds this
            // item.
            binding.bottomNavigation.getMenu().removeItem(R.id.community)
        }
    }

    /**
     * Called on each connectivity change and, with false, on every canAccessCommunity call: true
     * shows a red badge on the community item, and false hides it.
     */
    private fun updateCommunityBadge(connected: Boolean) {
        if (connected) {
            binding.bottomNavigation.getOrCreateBadge(R.id.community).apply { isVisible = true }
                    .setBackgroundColor(getResources().getColor(R.color.red))
        } else {
            binding.bottomNavigation.getOrCreateBadge(R.id.community).setVisible(false)
        }

    }

    // ── WebView / URL helpers ─────────────────────────────────────────────────

    private fun openLoginWebView(url: String) {
        // Reached from a 1500 ms delayed post in showLoginMessage, so the activity may already be
        // closing when this runs.
        if (isFinishing) return
        val webViewIntent = Intent(this@HomeActivity, LoginLogoutWebViewActivity::class.java)
        webViewIntent.putExtra("URL", url)
        webViewIntent.putExtra("is_login", true)
        startActivity(webViewIntent)
    }

    /**
     * Uses the custom-tabs launcher from AppUtils when it exists, and a plain ACTION_VIEW
     * otherwise. Any exception, including a missing handler, is printed and swallowed, so the user
     * sees nothing open.
     */
    private fun openUrl(url: String) {
        try {
            val launcher = AppUtils.getCustomTabsLauncher(this)
            if (launcher != null) {
                launcher.launch(this, Uri.parse(url))
            } else {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ── Tab back-stack ───────────────────────────────────────────────────────

    private fun pushBackStack(tab: String) {
        // Trace: [home, library] plus library stays unchanged. [home, library] plus home becomes
        // [library, home]. When the list is full with all four tabs, pushing library drops the
        // oldest entry first and then library's own entry, so [home, library, community, account]
        // becomes [community, account, library].
        val size = tabBackStack.size
        if (size > 0 && tabBackStack[size - 1] == tab) return
        if (size == 4) tabBackStack.removeFirst()
        tabBackStack.remove(tab)
        tabBackStack.add(tab)
    }

    // ── Terms / membership dialogs ───────────────────────────────────────────

    private fun showTermsUpdateDialog() {
        // Runs only for a logged-in user.
        if (!sessionUtility.isLoggedIn()) return

        // Admins are compared on a different setting key, and the same key is read from both the
        // server settings and the local settings.
        val isAdmin = sessionUtility.getUserProperty("role") == "course-admin"
        val serverVersionKey =
            if (isAdmin) "graphyTermsOfUseVersion" else "termsOfUseVersion"

        val serverVersion = sessionUtility.getIntSetting(serverVersionKey, 0)
        val localVersion  = sessionUtility.getLocalIntSetting(serverVersionKey, 0)

        // When neither side has a version, no dialog is shown.
        if (serverVersion == 0 && localVersion == 0) return

        // Shown only when the server is ahead: server 3 with local 2 shows the dialog, while
        // server 2 with local 3 or 3 with 3 does not.
        if (serverVersion > localVersion) {
            TermsUpdateDialog().show(supportFragmentManager, "")
        }
    }

    // ── Sign-up flow ────────────────────────────────────────────────────

    private fun handleSignUpFlow() {
        if (intent.getBooleanExtra("IS_SIGN_UP", false)) {
            isSignUp = true
        }

        // Sign-up analytics or the consent dialog runs only for a social sign-up that follows a
        // payment, and only while the login flow is not yet complete.
        if (intent.getBooleanExtra("IS_SIGN_UP", false)
            && intent.getBooleanExtra("IS_SOCIAL_LOGIN", false)
            && intent.getBooleanExtra("IS_POST_PAYMENT", false)
            && !sessionUtility.isLoginFlowComplete()) {

            AppUtils.clearSignUpFlag(this)

            // "google" is checked first, so a group that contains both substrings counts as
            // google; a missing or unmatched group gives null.
            val signUpGroup = when {
                intent.getStringExtra("group")?.contains("google") == true -> AnalyticsTracker.googleGroup()
                intent.getStringExtra("group")?.contains("fb") == true     -> AnalyticsTracker.facebookGroup()
                else                                                        -> null
            }

            // When consent is required, the dialog receives the group and the referral code;
            // otherwise the sign-up is tracked straight away.
            if (sessionUtility.isFeatureEnabled("marketingConsentRequired")) {
                val dialog = MarketingConsentDialog(
                    signUpGroup,
                    intent.getStringExtra("REFERRAL_CODE")
                )
                dialog.show(supportFragmentManager, dialog.tag)
            } else {
                AnalyticsTracker.trackSignUp(
                    signUpGroup,
                    intent.getStringExtra("REFERRAL_CODE"),
                    false
                )
            }
        }
    }

    // ── Verification screen ──────────────────────────────────────────────────

    private fun openVerificationScreen() {
        // The first matching condition wins: custom fields, then phone, then email. At most one
        // activity starts on each call, which happens after every library load.
        val intent: Intent? = when {
            AppUtils.needsCustomFields(this) -> {
                Intent(this, CustomFieldsActivity::class.java)
                    .putExtra("IS_PART_OF_COURSES", true)
            }
            sessionUtility.isFeatureEnabled("userMobileVerify")
                    && !sessionUtility.isVerified("phoneVerified") -> {
                Intent(this, EmailPhoneLoginActivity::class.java)
                    .putExtra("IS_VERIFY_PHONE", true)
            }
            sessionUtility.isFeatureEnabled("userEmailVerify")
                    && !sessionUtility.isVerified("emailVerified") -> {
                Intent(this, EmailPhoneLoginActivity::class.java)
                    .putExtra("IS_VERIFY_EMAIL", true)
            }
            else -> null
        }
        if (intent != null) startActivity(intent)
    }

    /**
     * A pending membership is cleared in all three outcomes: the sync is already done, the fetch
     * succeeds, or the fetch fails. A failed fetch is therefore not retried.
     */
    private fun checkMembership() {
        if (PriceFormatter.getPendingMembership() != null) {

            if (sessionUtility.isMembershipSyncDone()) {
                PriceFormatter.setPendingMembership(null)
                return
            }

            AnyFeedRepository.fetchMembership(object : AnyFeedRepository.MembershipCallback {
                override fun onSuccess(data: MembershipModel) {
                    // The pending membership is read again when the callback runs, so the dialog
                    // shows the value held at that moment.
                    MembershipDialogHelper.showDialog(
                        this@HomeActivity,
                        sessionUtility,
                        PriceFormatter.getPendingMembership(),
                        data,
                        null
                    )
                    PriceFormatter.setPendingMembership(null)
                }

                override fun onError(error: ApiError?) {
                    PriceFormatter.setPendingMembership(null)
                }
            })


        }
    }

    // ── Connectivity monitoring ───────────────────────────────────────────────

    private fun observeConnectivity() {
        // Every connection change reported by the monitor shows or hides the community badge.
        ConnectivityMonitor.observe(object : SocketManager.ConnectionListener {
            override fun onConnectionChanged(connected: Boolean) {
                updateCommunityBadge(connected)
            }
        })
    }

    /**
     * Also hides the badge as a side effect. Because && binds tighter than ||, a club member
     * always gets access; anyone else needs the new community together with membership or a pass.
     * Example: not a club member, new community, no membership, but a pass gives true.
     */
    private fun canAccessCommunity(): Boolean {
        updateCommunityBadge(false)
        return sessionUtility.isClubMember() ||
                sessionUtility.isNewCommunity() &&
                (sessionUtility.isCommunityMember() || sessionUtility.hasCommunityPass())
    }

    // ── Fragment loaders ──────────────────────────────────────────────────────

    private fun openCommunity() {
        // The community opens only when the gate returns false; when it returns true, the else
        // branch at the end runs instead.
        if (!LoginGate.showLoginIfNeeded(
                this, LoginSource.COMMUNITY.name,
                getString(R.string.login_discussion_alert), "community"
            )
        ) {
            // With access, the community opens in a separate activity and no tab fragment is
            // shown. The order is audio rooms first, then the club chat with a slide-in animation
            // and tracking, then CommunityActivity.
            if (canAccessCommunity()) {
                if (AudioRooms.isEnabled()) {
                    val intent = Intent(this, AudioRoomsActivity::class.java)
                    startActivity(intent)
                } else if (sessionUtility.isClubMember()) {
                    startActivity(Intent(this, MessageActivity::class.java))
                    overridePendingTransition(R.anim.bottom_in_quick, R.anim.nothing)
                    CommunityTracker.trackEvent("bottom_bar", "Open club")
                }else{
                    val intent = Intent(this, CommunityActivity::class.java)
                    startActivity(intent)
                }

            } else {
                // Without access, the tab shows CommunityFragment inside the container, reusing
                // the existing instance when it is still added.
                pushBackStack(communityTab)
                removeContentFragments()
                val transaction =
                    if (communityFragment?.isAdded == true) {
                        supportFragmentManager.beginTransaction()
                            .show(communityFragment!!)
                    }
                    else {
                        Log.d(TAG, "loadCommunityFragment: ")
                        communityFragment = CommunityFragment.create()
                        supportFragmentManager.beginTransaction()
                            .addToBackStack(communityTab)
                            .add(R.id.frame_container, communityFragment!!)
                    }
                transaction.commit()
            }
        } else {
            // After 100 ms currentTab is set to the community tab, even though no community
            // content was loaded.
            Handler(Looper.getMainLooper()).postDelayed({ currentTab = communityTab }, 100L)

        }
    }

    /**
     * The fragment placed in frame_drawer is a new instance from newInstance;
     * removeContentFragments skips every CommunityDrawerFragment, so the drawer is never hidden.
     */
    private fun setupDrawerFragment() {
        drawerFragment = CommunityDrawerFragment.newInstance()
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_drawer, CommunityDrawerFragment.newInstance())
            .commit()
    }

    /**
     * Content is hidden before the tab is recorded and shown, so only the home fragment is visible
     * afterwards.
     */
    private fun loadHomeFragment() {
        removeContentFragments()
        pushBackStack(homeTab)
        // An already added fragment is shown again instead of recreated. The choice between
        // NewStoreFragment and StoreFragment is made only on first creation.
        if (homeFragment?.isAdded == true) {
            supportFragmentManager.beginTransaction().show(homeFragment!!).commit()
            // Only StoreFragment rebuilds its offers when shown again; NewStoreFragment does not.
            if (homeFragment is StoreFragment) (homeFragment as StoreFragment).setupOffers()
            return
        }
        // Without a network and without an added fragment, the no-connection screen shows instead,
        // and no home fragment is created; the next time home is selected, the fragment is tried
        // again.
        if (!AppUtils.isNetworkAvailable(this)) return showNoConnection(applicationLevel.getLabel(R.string.home, "home"))
        Log.d(TAG, "loadHomeFragment: ")
        homeFragment = if (sessionUtility.isNewHomeEnabled()) NewStoreFragment.newInstance()
                       else StoreFragment.newInstance()
        // The transaction is named after the tab. The overridden onBackPressed never calls super,
        // so back presses here move through tabBackStack, not through this fragment back stack.
        supportFragmentManager.beginTransaction()
            .addToBackStack(homeTab)
            .add(R.id.frame_container, homeFragment!!)
            .commit()
    }

    /** Without a connection the tab shows the no-connection screen, titled with the tab, in place of its content. */
    private fun showNoConnection(tabTitle: String) {
        // Any earlier no_connection fragment is removed in the same transaction, so at most one
        // stays under that tag. Switching tabs only hides it.
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.findFragmentByTag("no_connection")?.let { transaction.remove(it) }
        val fragment = NoConnectionFragment()
        fragment.arguments = Bundle().apply { putString("TAB_TITLE", tabTitle) }
        transaction.add(R.id.frame_container, fragment, "no_connection").commit()
    }

    /**
     * Gated by login like the community tab; without login, the else branch re-marks the library
     * as current after 100 ms.
     */
    private fun loadLibraryFragment() {
        if (!LoginGate.showLoginIfNeeded(
                this, LoginSource.LIBRARY.name,
                getString(R.string.login_my_library_alert)
            )
        ) {
            pushBackStack(libraryTab)
            removeContentFragments()
            val transaction =
                if (libraryFragment?.isAdded == true) {
                    supportFragmentManager.beginTransaction()
                        .show(libraryFragment!!)
                }
                else {
                    Log.d(TAG, "loadLibraryFragment: ")
                    libraryFragment = LibraryFragment.create()
                    supportFragmentManager.beginTransaction()
                        .addToBackStack(libraryTab)
                        .add(R.id.frame_container, libraryFragment!!)
                }
            transaction.commit()
            // Can start a verification activity on top of the library that was just shown.
            openVerificationScreen()
        } else {
            Handler(Looper.getMainLooper()).postDelayed({ currentTab = libraryTab }, 100L)
        }
    }

    /**
     * Unlike home and library, this tab has no login gate and no network check.
     */
    private fun loadProfileFragment() {
        pushBackStack(accountTab)
        removeContentFragments()
        if (profileFragment?.isAdded == true) {
            supportFragmentManager.beginTransaction().show(profileFragment!!).commit()
            return
        }
        Log.d(TAG, "loadProfileFragment: ")
        profileFragment = AccountFragment.newInstance()
        supportFragmentManager.beginTransaction()
            .addToBackStack(accountTab)
            .add(R.id.frame_container, profileFragment!!)
            .commit()
    }

    /**
     * If the community tab is current and the user can access community,
     * goes back to the previous tab.
     */
    private fun restorePreviousTab() {
        // Runs on every resume. Example: the user taps community and it opens in its own activity;
        // on return, currentTab is still community, so the previous tab is selected again and
        // reloaded through the listener. This check also hides the community badge.
        if (currentTab == communityTab && canAccessCommunity()) {
            currentTab = previousTab
            selectBottomNavItem()
        }
    }

    // ── In-app update ─────────────────────────────────────────────────────────

    private fun checkForInAppUpdate() {
        // Only resumes an immediate update that is already in progress; because it is called on
        // every resume, leaving the app mid-update brings the update flow back.
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.appUpdateInfo.addOnSuccessListener { result ->
            if (result.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                appUpdateManager.startUpdateFlowForResult(
                    result, AppUpdateType.IMMEDIATE, this, updateRequestCode
                )
            }
        }
    }

    /**
     * Hides every fragment the support manager holds, except the drawer, and commits the change
     * asynchronously.
     */
    fun removeContentFragments() {
        // A tab added just before (a deep link selects home, then its tab) must be in the list to be hidden.
        supportFragmentManager.executePendingTransactions()
        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is CommunityDrawerFragment) continue
            transaction.hide(fragment)
        }
        transaction.commit()
    }

    /**
     * Starts an immediate update only when the session settings call it required or due and Play
     * reports UPDATE_AVAILABLE. onActivityResult calls this method again after a cancelled or
     * failed mandatory update, which prompts the user once more.
     */
    fun checkForAppUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.appUpdateInfo.addOnSuccessListener { result ->
            availableVersionCode = result.availableVersionCode()
            if (sessionUtility.isUpdateRequired(availableVersionCode) || sessionUtility.isUpdateDue()) {
                appUpdateInfo = result
                if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    appUpdateManager.startUpdateFlowForResult(
                        result, AppUpdateType.IMMEDIATE, this, updateRequestCode
                    )
                    // The time of this update attempt is saved as epoch milliseconds.
                    val currentTime = Date().time
                    sessionUtility.setLastUpdateCheck(currentTime)
                }
            }
        }
    }

    /**
     * Checked on every resume against the activity's current intent, so the plan sheet appears
     * whenever that intent carries the notification flag.
     */
    fun showNotificationDialog() {
        val isFromNotification = intent.getBooleanExtra(ArgumentKeys.notificationExtraKey(), false)
        if (!isFromNotification) return
        val dialog = MembershipPlanSheet.newInstance("notification")
        dialog.show(supportFragmentManager, dialog.tag)
    }

    /**
     * All three conditions must hold; the web view opens 1500 ms later with a URL taken from the
     * organization string setting.
     */
    fun showLoginMessage() {
        if (sessionUtility.isLoggedIn() &&
            intent.getBooleanExtra("IS_FROM_LOGIN_REGISTER", false) &&
            sessionUtility.isFeatureEnabled("showMsgAfterLogin")) {
            Handler(Looper.getMainLooper()).postDelayed({
                openLoginWebView(sessionUtility.getOrganizationString("msgAfterLogin"))
            }, 1500)
        }
    }

    /**
     * Runs on every resume. A null or empty cart hides the footer and clears the container
     * padding; otherwise 70 dp of bottom padding keeps the content from sitting under the footer.
     */
    fun updateCartFooter() {
        val items: ArrayList<ShoppingCartOrderEntity>? = SessionUtility.getInstance(this).cartItems
        if (items != null && items.isNotEmpty()) {
            findViewById<RelativeLayout>(R.id.rl_cart_footer).visibility = View.VISIBLE
            val secondCover = findViewById<AppCompatImageView>(R.id.iv_cover_2)
            secondCover.visibility = View.GONE
            findViewById<FrameLayout>(R.id.frame_container)
                .setPadding(0, 0, 0, AppUtils.dpToPx(resources, 70f).toInt())

            Glide.with(this)
                .load(items[0].imageSrc)
                .placeholder(R.drawable.bg_course_cover)
                .error(R.drawable.bg_course_cover)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(findViewById<AppCompatImageView>(R.id.iv_cover_1))

            // With one item, the title is its name and only the first cover shows; with two or
            // more, the second cover appears and the title becomes, for example, "3 Items".
            val cartTitle = findViewById<AppCompatTextView>(R.id.txt_cart_title)
            cartTitle.text = items[0].itemName
            if (items.size >= 2) {
                secondCover.visibility = View.VISIBLE
                Glide.with(this)
                    .load(items[1].imageSrc)
                    .placeholder(R.drawable.bg_course_cover)
                    .error(R.drawable.bg_course_cover)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(secondCover)
                cartTitle.text = "${items.size} Items"
            }

            // Each subTotal is converted with toFloat and summed, then rounded for display: 499.5
            // plus 300.25 gives 799.75, which is shown as 800. An empty session currency falls
            // back to the string resource.
            var price = 0f
            for (item in items) price += item.subTotal.toFloat()
            var currency = SessionUtility.getInstance(this).currencySymbol
            currency = if (currency.isNotEmpty()) currency else resources.getString(R.string.currency_symbol)
            findViewById<AppCompatTextView>(R.id.txt_cart_price).text = currency + "${price.roundToInt()}"
        } else {
            findViewById<FrameLayout>(R.id.frame_container).setPadding(0, 0, 0, 0)
            findViewById<RelativeLayout>(R.id.rl_cart_footer).visibility = View.GONE
        }
    }

    /**
     * Titles come from applicationLevel labels with default keys. An exception stops the remaining
     * assignments and is ignored, so those items keep their menu titles.
     */
    private fun getBottomNavTitles() {
        try {
            findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(R.id.home)
                .setTitle(applicationLevel.getLabel(R.string.home, "home"))
            findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(R.id.library)
                .setTitle(applicationLevel.getLabel(R.string.library, "library"))
            findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(R.id.community)
                .setTitle(applicationLevel.getLabel(R.string.community, "community"))
            findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(R.id.account)
                .setTitle(applicationLevel.getLabel(R.string.account, "account"))
        } catch (ignored: Exception) {

        }
    }

    // ── Deep-link routing ─────────────────────────────────────────────────────

    fun switchScreen() {
        // The coroutine runs on the main dispatcher in a scope that is not tied to this activity's
        // lifecycle; onNewIntent starts another one for each new intent.
        CoroutineScope(Dispatchers.Main).launch {
            // Give the home screen time to settle before switching tabs
            delay(1000L)
            // A missing extra defaults to STORE, and a disabled store forces LIBRARY whatever the
            // extra says.
            val goToTab = intent.getStringExtra("GO_TO_TAB") ?: LoginSource.STORE.name
            val screen = if (!AppUtils.isStoreEnabled(this@HomeActivity)) LoginSource.LIBRARY.name else goToTab
            // Home is always selected first, through the listener, so each route starts from the
            // home tab and STORE needs no branch of its own.
            binding.bottomNavigation.selectedItemId = R.id.home

            // A GO_TO_TAB value that is not a LoginSource name matches no branch and stays on home.
            when (LoginSource.values().firstOrNull { it.name == screen }) {
                LoginSource.LIBRARY -> binding.bottomNavigation.setSelectedItemId(R.id.library)
                LoginSource.COMMUNITY -> {
                    // If the new community is enabled, go to MessageActivity directly
                    // rather than landing on the community fragment.
                    if (sessionUtility.isNewCommunity()) {
                        startActivity(Intent(this@HomeActivity, MessageActivity::class.java))
                    } else {
                        binding.bottomNavigation.setSelectedItemId(R.id.community)
                    }
                }
                LoginSource.COMMUNITY_CHAT -> {
                    // Missing extras, or extras that ChatNavigator declines, leave the user on
                    // home.
                    val extras = intent.extras ?: return@launch
                    if (!ChatNavigator.shouldHandle(extras)) return@launch
                    startActivity(ChatNavigator.createIntent(this@HomeActivity, extras))
                }
                LoginSource.BLOGS       -> openBlogs()
                LoginSource.HELP        -> openHelp()
                LoginSource.ABOUT       -> openAboutUs()
                LoginSource.FACEBOOK    -> openFacebook()
                LoginSource.INSTAGRAM   -> openInstagram()
                LoginSource.TWITTER     -> openTwitter()
                // The extras here cannot be null, because ORDER_DETAILS can only come from the
                // GO_TO_TAB extra; all of them are forwarded along with is_login.
                LoginSource.ORDER_DETAILS -> {
                    startActivity(
                        Intent(this@HomeActivity, OrderDetailsActivity::class.java)
                            .putExtra("is_login", true)
                            .putExtras(intent.extras!!)
                    )
                }
                LoginSource.AFFILIATE   -> startActivity(Intent(this@HomeActivity, AffiliateActivity::class.java))
                LoginSource.REFERRERS   -> startActivity(Intent(this@HomeActivity, ReferNEarnActivity::class.java))
                LoginSource.LOGOUT      -> AppUtils.logout(this@HomeActivity)
                else -> {}
            }
        }
    }

    fun openAboutUs() = startActivity(Intent(this, AboutUsActivity::class.java))
    fun openBlogs()   = startActivity(Intent(this, BlogActivity::class.java))
    fun openHelp()    = startActivity(Intent(this, ContactUsActivity::class.java))

    /**
     * Each social link reads its URL from the organization's footerOptions and opens it through
     * openUrl, so a failure is silent.
     */
    fun openFacebook() {
        openUrl(sessionUtility.getOrganizationOption("footerOptions", "fbPage"))
    }

    fun openInstagram() {
        openUrl(sessionUtility.getOrganizationOption("footerOptions", "instaPage"))
    }

    fun openLinkedin() {
        openUrl(sessionUtility.getOrganizationOption("footerOptions", "linkedinPage"))
    }

    fun openTwitter() {
        openUrl(sessionUtility.getOrganizationOption("footerOptions", "twitterPage"))
    }

    fun openYoutube() {
        openUrl(sessionUtility.getOrganizationOption("footerOptions", "yPage"))
    }

    /**
     * Closes the drawer first. When no app handles the market URI, the web store URL is opened
     * instead; that second launch is not wrapped in a try.
     */
    fun rateApp() {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    /**
     * Handles results of both update flows. OK is tracked and announced. Cancel is tracked, and
     * for a mandatory update a message is shown and the check runs again. Failure shows a message
     * and re-checks only when the update is mandatory. Other result codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == updateRequestCode) {
            val isMandatory = sessionUtility.isUpdateRequired(availableVersionCode)
            val stalenessDays: Int? = appUpdateInfo?.clientVersionStalenessDays()
            when (resultCode) {
                RESULT_OK -> {
                    AnalyticsTracker.trackUpdateStarted(isMandatory, stalenessDays)
                    Toast.makeText(this, "App update starts...", Toast.LENGTH_LONG).show()
                }
                RESULT_CANCELED -> {
                    AnalyticsTracker.trackUpdateCancelled(isMandatory, stalenessDays)
                    if (sessionUtility.isUpdateRequired(availableVersionCode)) {
                        Toast.makeText(
                            this,
                            "Please update the app first before proceeding further",
                            Toast.LENGTH_LONG
                        ).show()
                        checkForAppUpdate()
                    }
                }
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                    Toast.makeText(this, "App update failed.", Toast.LENGTH_LONG).show()
                    if (sessionUtility.isUpdateRequired(availableVersionCode)) {
                        checkForAppUpdate()
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * An open drawer is closed first. Otherwise the current tab is popped and the new top is
     * selected through the listener. Trace: [home, library, account] becomes [home, library] and
     * library is selected; its push leaves the list unchanged because library is already on top.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            if (tabBackStack.size > 0) tabBackStack.removeLast()
            val size = tabBackStack.size
            if (size > 0) {
                val lastTab = tabBackStack[size - 1]
                Log.d(TAG, "onBackPressed: $tabBackStack")
                when (lastTab) {
                    homeTab      -> binding.bottomNavigation.selectedItemId = R.id.home
                    libraryTab   -> binding.bottomNavigation.selectedItemId = R.id.library
                    communityTab -> binding.bottomNavigation.selectedItemId = R.id.community
                    accountTab   -> binding.bottomNavigation.selectedItemId = R.id.account
                    else         -> return
                }
            } else if (currentTab == homeTab) {
                if (backPressedOnce) {
                    finish()
                } else {
                    backPressedOnce = true
                    Toast.makeText(this, applicationLevel.getLabel(R.string.press_back_to_exit_msg, "press_back_to_exit_msg"), Toast.LENGTH_SHORT).show()
                    Handler(Looper.getMainLooper()).postDelayed({ backPressedOnce = false }, 2000)
                }
            } else {
                // With the history empty on any other tab, back returns to home instead of
                // exiting.
                binding.bottomNavigation.selectedItemId = R.id.home
            }
        }
    }

    /**
     * Only a StoreFragment rebuilds its offers, and only for landscape or portrait, whether or not
     * it is visible.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (homeFragment is StoreFragment) {
            val orientation = newConfig.orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT) {
                (homeFragment as StoreFragment).setupOffers()
            }
        }
    }

    /**
     * The binding must be set before any method touches it. Titles are set before setupListeners
     * may remove the community item. The listener must be in place before switchScreen selects
     * tabs, one second later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HomeBinding.inflate(getLayoutInflater())
        setContentView(binding.root)
        Log.d(TAG, "onCreate")
        applyScreenSecurity()
        getBottomNavTitles()
        setupDrawerFragment()
        setupListeners()
        switchScreen()
        showLoginMessage()
        showTermsUpdateDialog()
        checkForAppUpdate()
        handleSignUpFlow()
        ApplicationLevel.getInstance().purchase()
        observeConnectivity()
        checkMembership()
    }

    /**
     * Replacing the intent lets switchScreen and the later getXxxExtra calls read the new extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        switchScreen()
    }

    /**
     * These run on each return to the screen: the notification sheet, the cart footer, the
     * community tab reset and the resume of an in-progress update.
     */
    override fun onResume() {
        super.onResume()
        showNotificationDialog()
        updateCartFooter()
        restorePreviousTab()
        checkForInAppUpdate()
    }

    /**
     * These go through the item-selected listener, exactly as a tap does.
     */
    fun selectCommunityTab() {
        binding.bottomNavigation.selectedItemId = R.id.community
    }

    fun selectHomeTab() {
        binding.bottomNavigation.selectedItemId = R.id.home
    }

    /**
     * The number and default message are read from organization settings and appended as query
     * values; the intent starts in a new task with single-top.
     */
    fun openWhatsApp() {
        val i = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(
                "https://api.whatsapp.com/send?phone=" +
                sessionUtility.getOrganizationString("whatsappMobileNumber") +
                "&text=" +
                sessionUtility.getOrganizationString("whatsappDefaultMessage")
            )
        )
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(i)
    }
}
