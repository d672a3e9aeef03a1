/*
 * Keeps one SharedPreferences file, "session", behind a single shared instance that getInstance
 * rebuilds whenever it is given a different application context. The login, profile and config
 * sections store JSON text and re-parse it on every read, so a getter sees the latest write, and a
 * missing or unreadable value reads as the JSON default ("", false or 0). Every write goes through
 * apply(), which updates the in-memory preferences at once and saves to disk in the background.
 * The cart and download lists are read whole, changed in memory and written back whole by each
 * call.
 */
package util;

import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.google.gson.Gson;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galridex.applicationlevel.ApplicationLevel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ei.AppConstants;

/**
 * The signed-in user's session, kept in SharedPreferences: the auth token, the user's profile
 * (the JSON object the server sends) and the organisation's config (likewise). A named flag reads
 * the key of the same name: isWalletEnabled() is the config's "walletEnabled", isClubMember() the
 * profile's "clubMember". What the app keeps for itself (downloads, checks) has keys of its own.
 */
public class SessionUtility {
    /**
     * One day in milliseconds, 86,400,000; a long, so multiplying it by an int day count gives a
     * long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Set and read under getInstance's class lock.
     */
    private static SessionUtility instance;

    /**
     * The application context, compared by identity in getInstance to decide whether to rebuild.
     */
    private final Context context;
    private final SharedPreferences prefs;

    private SessionUtility(Context context) {
        this.context = context;
        // Private mode: the file is readable only by this app.
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static synchronized SessionUtility getInstance(Context context) {
        // A null context falls back to the application-level context; any other is reduced to its
        // application context, so no activity is held.
        Context app = context != null ? context.getApplicationContext() : ApplicationLevel.getInstance().getContext();
        // Example: a later call from another activity of the same app yields the same application
        // context, so the existing instance is kept.
        if (instance == null || instance.context != app) instance = new SessionUtility(app);
        return instance;
    }

    public static SessionUtility getInstance(ApplicationLevel app) { return getInstance(app.getContext()); }

    /**
     * Parses the stored profile afresh on each call; an unreadable profile gives an empty object.
     */
    public static JSONObject getUser(Context context) { return getInstance(context).user(); }

    // ── The session ────────────────────────────────────────────────────────────

    /** Stores what a login answers: the token, the user and their organisation's config. */
    public void saveLogin(String authToken, JSONObject user, JSONObject org) {
        // All five keys go through one editor and are saved together. A user without "id" stores
        // "", and an org without "id" stores AppConstants.ORG_ID.
        prefs.edit().putString("authToken", authToken).putString("userId", user.optString("id"))
                .putString("orgId", org.optString("id", AppConstants.ORG_ID))
                .putString("user", user.toString()).putString("org", org.toString()).apply();
    }

    /** Forgets the user; the organisation's config stays. */
    public void clearSession() {
        // Read before clearing, because clear() removes every key: cart, download lists, local
        // settings and checks included.
        String org = prefs.getString("org", "{}");
        // An editor applies clear() before its puts whatever the call order, so the saved config
        // survives.
        prefs.edit().clear().putString("org", org).apply();
    }

    /**
     * Logged in means a non-empty stored token; after clearSession it reads "" and this is false.
     */
    public boolean isLoggedIn() { return !getAuthToken().isEmpty(); }

    public String getAuthToken() { return prefs.getString("authToken", ""); }

    /**
     * "" until saveLogin stores one.
     */
    public String getUserId() { return prefs.getString("userId", ""); }

    /**
     * Falls back to the build's ORG_ID when no login has stored one, including after clearSession.
     */
    public String getOrgId() { return prefs.getString("orgId", AppConstants.ORG_ID); }

    // ── The user's profile ─────────────────────────────────────────────────────

    JSONObject user() { return json(prefs.getString("user", "{}")); }

    /**
     * The raw profile JSON text; getUserData and getUserObject return the same string.
     */
    public String getUserInfo() { return prefs.getString("user", "{}"); }

    /**
     * Overwrites the whole profile; setUserData changes single fields.
     */
    public void setUserInfo(String userJson) { prefs.edit().putString("user", userJson).apply(); }

    public String getUserData() { return getUserInfo(); }

    /** Merges the given fields into the user's profile; the profile's other fields stay. */
    public void setUserData(String userJson) {
        JSONObject u = user();
        // Unreadable userJson parses to an empty object, so the profile is written back unchanged.
        JSONObject fields = json(userJson);
        for (java.util.Iterator<String> k = fields.keys(); k.hasNext(); ) {
            String key = k.next();
            // Top-level merge only: a nested object replaces the existing field of that key whole.
            // Example: {fname:"A", email:"x"} merged with {fname:"B"} gives {fname:"B",
            // email:"x"}.
            put(u, key, fields.opt(key));
        }
        setUserInfo(u.toString());
    }

    public String getUserObject() { return getUserInfo(); }

    public void saveUserObject(String userJson) { setUserInfo(userJson); }

    /**
     * optString gives "" for a missing key and the text form of numbers and booleans, so 3 reads
     * as "3".
     */
    public String getUserInfo(String key) { return user().optString(key); }

    public String getUserInfoByStringKey(String key) { return getUserInfo(key); }

    public String getUserValue(String key) { return getUserInfo(key); }

    public String getUserProperty(String key) { return getUserInfo(key); }

    /**
     * Missing or non-boolean fields read as false; optBoolean also accepts the strings "true" and
     * "false".
     */
    public boolean getUserBoolean(String key) { return user().optBoolean(key); }

    public boolean isVerified(String key) { return getUserBoolean(key); }

    public String getUserName() { return getUserInfo("fname"); }

    public String getEmail() { return getUserInfo("email"); }

    public String getUserEmail() { return getEmail(); }

    /**
     * A key stored directly in the preferences wins, otherwise the profile field of that name, and
     * "" when neither exists. The profile is parsed even when the preference exists.
     */
    public String getPreference(String key) { return prefs.getString(key, getUserInfo(key)); }

    public void updateProfilePicVersion() {
        JSONObject u = user();
        // A missing version reads as 0, so the first call stores 1; each later call adds one.
        put(u, "profilePicVersion", u.optInt("profilePicVersion") + 1);
        setUserInfo(u.toString());
    }

    public boolean isSubscribed() { return getUserBoolean("subscribed"); }

    public boolean hasSubscription() { return isSubscribed(); }

    public boolean hasActiveMembership() { return getUserBoolean("activeMembership"); }

    public boolean isClubMember() { return getUserBoolean("clubMember"); }

    public boolean isCommunityMember() { return getUserBoolean("communityMember"); }

    public boolean hasCommunityPass() { return getUserBoolean("communityPass"); }

    public boolean hasCountry() { return !getCountry().isEmpty(); }

    public String getCountry() { return getUserInfo("country"); }

    /**
     * 0 when the field is missing or not a number.
     */
    public int getUnreadNotificationCount() { return user().optInt("unreadNotifications"); }

    public String getAllowedCourses() { return getUserInfo("allowedCourses"); }

    // ── The organisation's config ──────────────────────────────────────────────

    JSONObject org() { return json(prefs.getString("org", "{}")); }

    /**
     * Replaces the whole config; the next flag read sees it at once.
     */
    public void setOrgConfig(String orgJson) { prefs.edit().putString("org", orgJson).apply(); }

    public JSONObject getOrgConfig() { return org(); }

    public JSONObject getOrgResponse() { return org(); }

    public JSONObject getAppConfig() { return org(); }

    /**
     * Each named feature flag below reads through here, false when the key is missing.
     */
    public boolean isFeatureEnabled(String key) { return org().optBoolean(key); }

    public boolean getOrganizationFlag(String key) { return isFeatureEnabled(key); }

    public boolean isSettingEnabled(String key) { return isFeatureEnabled(key); }

    public boolean getBooleanValue(String key) { return isFeatureEnabled(key); }

    /**
     * Unlike isFeatureEnabled, the caller chooses the value for a missing key.
     */
    public boolean getConfigBoolean(String key, boolean def) { return org().optBoolean(key, def); }

    public boolean getBoolean(String key, boolean def) { return getConfigBoolean(key, def); }

    public boolean getConfigFlag(String section, String key, boolean def) {
        // Reads a flag one level down, as in {"section":{"key":true}}; def is used when the
        // section is missing or not an object.
        JSONObject s = org().optJSONObject(section);
        // def is also used when the section exists but lacks the key.
        return s == null ? def : s.optBoolean(key, def);
    }

    public String getOrganizationString(String key) { return org().optString(key); }

    public String getOrgSettingByString(String key) { return getOrganizationString(key); }

    public String getStringValue(String key) { return getOrganizationString(key); }

    public String getString(String key) { return getOrganizationString(key); }

    public String getOrganizationOption(String section, String key) {
        JSONObject s = org().optJSONObject(section);
        // "" when either the section or the key is missing.
        return s == null ? "" : s.optString(key);
    }

    /**
     * def for a missing key; a numeric string such as "5" also reads as 5.
     */
    public int getIntSetting(String key, int def) { return org().optInt(key, def); }

    /** The value this device has accepted, e.g. the terms-of-use version. */
    public int getLocalIntSetting(String key, int def) { return prefs.getInt("local." + key, def); }

    /**
     * The "local." prefix keeps device-accepted values apart from same-named keys, and
     * clearSession removes them too.
     */
    public void setLocalIntSetting(String key, int value) { prefs.edit().putInt("local." + key, value).apply(); }

    public boolean isNewCommunity() { return isFeatureEnabled("newCommunity"); }

    public boolean isNewHomeEnabled() { return isFeatureEnabled("newHomeEnabled"); }

    public boolean isPartnerApp() { return isFeatureEnabled("partnerApp"); }

    public boolean isForumTabsEnabled() { return isFeatureEnabled("forumTabsEnabled"); }

    public boolean isWalletEnabled() { return isFeatureEnabled("walletEnabled"); }

    public boolean isAffiliateEnabled() { return isFeatureEnabled("affiliateEnabled"); }

    public boolean isReferAndEarnEnabled() { return isFeatureEnabled("referAndEarnEnabled"); }

    public boolean usesPackageCourses() { return isFeatureEnabled("usesPackageCourses"); }

    public boolean isCashfreeMembershipAllowed() { return isFeatureEnabled("cashfreeMembershipAllowed"); }

    public String getCurrency() { return getOrganizationString("currency"); }

    public String getCurrencyCode() { return getCurrency(); }

    public String getCurrencySymbol() { return getOrganizationString("currencySymbol"); }

    /**
     * Read from walletSettings.currency, apart from the top-level currency.
     */
    public String getWalletCurrency() { return getOrganizationOption("walletSettings", "currency"); }

    public String getPaymentGateway() { return getOrganizationString("paymentGateway"); }

    public String getPricingSource() { return getOrganizationString("pricingSource"); }

    public JSONObject getPricingConfig() {
        JSONObject c = org().optJSONObject("pricingConfig");
        // A new empty object when pricingConfig is missing, so callers need no null check.
        return c == null ? new JSONObject() : c;
    }

    /** The organisation's website, e.g. "https://academy.example". */
    public String getBaseUrl() { return getOrganizationString("baseUrl"); }

    public String getDomainName() { return getOrganizationString("domain"); }

    // ── Checks the app keeps ───────────────────────────────────────────────────

    /** A mandatory update: this build is older than the config's minVersionCode, which Play offers. */
    public boolean isUpdateRequired(int availableVersionCode) {
        // No minVersionCode means 0, and then the result is false, since no version code is below
        // 0.
        int min = getIntSetting("minVersionCode", 0);
        // Both must hold. Example: minimum 42 and this build 40 give true when 45 is offered but
        // false when 41 is offered.
        return appVersionCode() < min && availableVersionCode >= min;
    }

    /** The optional update prompt shows at most once every updatePromptDays (7 by default). */
    public boolean isUpdateDue() {
        // A missing timestamp reads as 0, so the first check is due.
        long last = prefs.getLong("lastUpdateCheck", 0);
        // Example: with the default 7 days the prompt is due once more than 604,800,000 ms have
        // passed since the stored time.
        return System.currentTimeMillis() - last > getIntSetting("updatePromptDays", 7) * DAY;
    }

    /**
     * Milliseconds, as System.currentTimeMillis counts them; isUpdateDue measures from this value.
     */
    public void setLastUpdateCheck(long time) { prefs.edit().putLong("lastUpdateCheck", time).apply(); }

    public boolean isLoginFlowComplete() { return prefs.getBoolean("loginFlowComplete", false); }

    public void setLoginFlowComplete(boolean done) { prefs.edit().putBoolean("loginFlowComplete", done).apply(); }

    public void setMarketingConsentShown(boolean shown) { prefs.edit().putBoolean("marketingConsentShown", shown).apply(); }

    public boolean isMembershipSyncDone() { return prefs.getBoolean("membershipSyncDone", false); }

    public void setMembershipSyncDone(boolean done) { prefs.edit().putBoolean("membershipSyncDone", done).apply(); }

    public String getAffiliateJson() { return prefs.getString("affiliateJson", ""); }

    public void clearAffiliateJson() { prefs.edit().remove("affiliateJson").apply(); }

    // ── The cart: the orders the user has put in it, kept as JSON ─────────────

    public ArrayList<ShoppingCartOrderEntity> getCartOrders() {
        // Gson fills a typed array from the stored JSON; the default "[]" gives an empty cart.
        ShoppingCartOrderEntity[] items = new Gson().fromJson(prefs.getString("cartOrders", "[]"), ShoppingCartOrderEntity[].class);
        // Wrapped in a new ArrayList because Arrays.asList is fixed-size and the cart methods add
        // to and remove from the result.
        return new ArrayList<>(Arrays.asList(items));
    }

    public ArrayList<ShoppingCartOrderEntity> getCartItems() { return getCartOrders(); }

    private void saveCart(List<ShoppingCartOrderEntity> items) {
        // Writes the whole list each time; this text is what getCartOrders reads back.
        prefs.edit().putString("cartOrders", new Gson().toJson(items)).apply();
    }

    public void addCartItem(ShoppingCartOrderEntity item) {
        ArrayList<ShoppingCartOrderEntity> items = getCartOrders();
        // Appends as is; an order already holding the same item id stays beside it.
        items.add(item);
        saveCart(items);
    }

    /** Replaces the order with the same item id. */
    public void updateCartEntry(ShoppingCartOrderEntity item) {
        ArrayList<ShoppingCartOrderEntity> items = getCartOrders();
        // Each order with a matching item id is replaced; with no match the cart is saved
        // unchanged. Stored orders need a non-null item id, since equals is called on it.
        for (int i = 0; i < items.size(); i++) if (items.get(i).getItemId().equals(item.getItemId())) items.set(i, item);
        saveCart(items);
    }

    public void removeCartItem(ShoppingCartOrderEntity item) {
        ArrayList<ShoppingCartOrderEntity> items = getCartOrders();
        // Removes all orders sharing the item id, not only the first.
        items.removeIf(o -> o.getItemId().equals(item.getItemId()));
        saveCart(items);
    }

    /**
     * Stores "[]", read back as an empty cart.
     */
    public void clearCartItems() { saveCart(new ArrayList<>()); }

    public String getOfflineSession() { return prefs.getString("offlineSession", ""); }

    public void clearOfflineSession() { prefs.edit().remove("offlineSession").apply(); }

    /** Reading done offline, kept until the library uploads it. */
    public void setOfflineSession(String sessionJson) { prefs.edit().putString("offlineSession", sessionJson).apply(); }

    // ── Downloads: ids kept here, the server's per-device records as it sends them ─

    public String getDownloadingBook() { return prefs.getString("downloadingBook", ""); }

    /**
     * Replaced whole on each call.
     */
    public void setDownloadingBook(String bookJson) { prefs.edit().putString("downloadingBook", bookJson).apply(); }

    /** Comma-separated ids of the books downloaded on this device. */
    public String getDownloadedBookList() { return prefs.getString("downloadedBooks", ""); }

    /**
     * The id is stored once; adding it again leaves the list unchanged.
     */
    public void addDownloadedBook(String bookId) { addId("downloadedBooks", bookId); }

    /**
     * Removes every copy of the id.
     */
    public void removeDownloadedBook(String bookId) { removeId("downloadedBooks", bookId); }

    /** The server's downloaded-book records: a JSON array of {bookId, deviceId}. */
    public void setDownloadedBookList(String recordsJson) { prefs.edit().putString("bookDownloads", recordsJson).apply(); }

    /**
     * A null device counts the book's records on every device.
     */
    public int getBookDownloadCount(String bookId) { return records("bookDownloads", "bookId", bookId, null); }

    public boolean isBookDownloadedOnDevice(String bookId, String deviceId) {
        // True when at least one record names both this book and this device.
        return records("bookDownloads", "bookId", bookId, deviceId) > 0;
    }

    /**
     * def until saveOfflineParams has run.
     */
    public String getDownloadPath(String def) { return prefs.getString("downloadPath", def); }

    public void saveOfflineParams(String downloadPath, String offlineKey) {
        prefs.edit().putString("downloadPath", downloadPath).putString("offlineKey", offlineKey).apply();
    }

    /** Comma-separated ids of the courses on this device. */
    public String getDownloadedCourses() { return prefs.getString("downloadedCourses", ""); }

    public void addDownloadedCourse(String courseId) { addId("downloadedCourses", courseId); }

    public void removeDownloadedCourse(String courseId) { removeId("downloadedCourses", courseId); }

    /** The server's downloaded-course records: a JSON array of {courseId, deviceId}. */
    public void saveDownloadedCourses(String recordsJson) { prefs.edit().putString("courseDownloads", recordsJson).apply(); }

    /**
     * A null device counts the course's records on every device.
     */
    public int getDownloadCount(String courseId) { return records("courseDownloads", "courseId", courseId, null); }

    public boolean canDownloadMore(String courseId, String deviceId) {
        // True when at least one record names both this course and this device.
        return records("courseDownloads", "courseId", courseId, deviceId) > 0;
    }

    public void saveCourseReport(String courseId, JSONObject report) {
        // One key per course, "courseReport." plus its id, so reports of different courses never
        // overwrite each other.
        prefs.edit().putString("courseReport." + courseId, report.toString()).apply();
    }

    public String getBasePath(String def) { return prefs.getString("basePath", def); }

    /** How this device's courses came onto it ("sdcard" when imported from storage), or "". */
    public String getImportType() { return prefs.getString("importType", ""); }

    public void saveImportPath(String uri, String type) {
        // Saved together, so getImportType always describes the stored path.
        prefs.edit().putString("importPath", uri).putString("importType", type).apply();
    }

    // ── helpers ────────────────────────────────────────────────────────────────

    private int records(String key, String idField, String id, String deviceId) {
        JSONArray all;
        try {
            all = new JSONArray(prefs.getString(key, "[]"));
        } catch (JSONException e) {
            // Unreadable stored text counts as no records.
            return 0;
        }
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.optJSONObject(i);
            // Non-object entries are skipped, and a null deviceId matches any device. Example:
            // [{courseId:"c1",deviceId:"d1"},{courseId:"c1",deviceId:"d2"}] gives 2 for c1 with no
            // device and 1 for c1 on d1.
            if (r != null && id.equals(r.optString(idField))
                    && (deviceId == null || deviceId.equals(r.optString("deviceId")))) n++;
        }
        return n;
    }

    private List<String> ids(String key) {
        List<String> ids = new ArrayList<>();
        // Splits on commas with any surrounding whitespace and drops empty parts: "a, b,,c" gives
        // [a, b, c], and "" gives [].
        for (String s : prefs.getString(key, "").split("\\s*,\\s*")) if (!s.isEmpty()) ids.add(s);
        return ids;
    }

    private void addId(String key, String id) {
        List<String> ids = ids(key);
        if (!ids.contains(id)) ids.add(id);
        // Joined back with bare commas, so after any change "a, b" is stored as "a,b".
        prefs.edit().putString(key, TextUtils.join(",", ids)).apply();
    }

    private void removeId(String key, String id) {
        List<String> ids = ids(key);
        // removeAll with a one-element list drops every occurrence, where remove(Object) would
        // drop only the first.
        ids.removeAll(Arrays.asList(id));
        prefs.edit().putString(key, TextUtils.join(",", ids)).apply();
    }

    private int appVersionCode() {
        try {
            // The installed package's versionCode; 0 when the package is not found, which makes
            // isUpdateRequired true whenever minVersionCode is positive and the offered build
            // meets it.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // Malformed or empty text gives an empty object, so readers get their defaults instead
            // of an exception.
            return new JSONObject();
        }
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException ignored) {
            // a non-null key never fails
        }
    }
}
