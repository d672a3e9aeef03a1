package navigation

/** Where a login started, and so where the home screen goes after it (the GO_TO_TAB extra). */
enum class LoginSource {
    STORE, LIBRARY, COMMUNITY, COMMUNITY_CHAT, BLOGS, HELP, ABOUT, FACEBOOK, INSTAGRAM, TWITTER,
    ORDER_DETAILS, AFFILIATE, REFERRERS, LOGOUT
}
