package com.galridex.applicationlevel;

import android.app.Application;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;

import ei.AppLogger;
import network.HttpClient;
import network.HttpResponse;
import util.SessionUtility;

/**
 * The app as a whole: screens reach the session and the app's strings through it. A string is read
 * by its resource name (the key), falling back to the id the caller names. The Application that the
 * manifest names is ApplicationLevel.App, which makes it; ApplicationLevel is no Context itself,
 * because its callers' String getUserId() cannot sit beside the platform's hidden int getUserId().
 */
public class ApplicationLevel {
    private static ApplicationLevel instance;
    private final Application app;

    public static class App extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            instance = new ApplicationLevel(this);
        }
    }

    private ApplicationLevel(Application app) { this.app = app; }

    public static ApplicationLevel getInstance() { return instance; }

    public Application getContext() { return app; }

    /** Makes sure the session is ready before a screen reads it. */
    public static void initialize() { instance.getSessionUtility(); }

    public SessionUtility getSessionUtility() { return SessionUtility.getInstance(app); }

    public SessionUtility getSettings() { return getSessionUtility(); }

    public String getUserId() { return getSessionUtility().getUserId(); }

    public String getCurrentUserId() { return getUserId(); }

    public String getStudentUserId() { return getUserId(); }

    public String getAuthToken() { return getSessionUtility().getAuthToken(); }

    public String getOrgId() { return getSessionUtility().getOrgId(); }

    public String getOrganizationId() { return getOrgId(); }

    public String getDeviceModel() { return Build.MANUFACTURER + " " + Build.MODEL; }

    public boolean isSecureScreenEnabled() { return getSessionUtility().isFeatureEnabled("secureScreen"); }

    public boolean isSegmentEnabled() { return getSessionUtility().isFeatureEnabled("segmentEnabled"); }

    /**
     * Brings what the user has bought up to date: fetches the organisation's config and, when
     * signed in, the user's profile (which carries their memberships), off the main thread.
     */
    public void purchase() {
        new Thread(() -> {
            SessionUtility session = getSessionUtility();
            try {
                HttpResponse org = HttpClient.get("organizations/" + getOrgId() + "/config", new HashMap<>());
                if (org.getStatusCode() == 200) session.setOrgConfig(org.getBody());
                if (!session.isLoggedIn()) return;
                HttpResponse me = HttpClient.get("users/" + getUserId() + "/profile", new HashMap<>());
                if (me.getStatusCode() == 200) {
                    session.setUserInfo(me.getBody());
                    session.setMembershipSyncDone(true);
                }
            } catch (IOException e) {
                AppLogger.debug("ApplicationLevel", "sync failed: " + e);
            }
        }).start();
    }

    // ── The app's strings, by name ─────────────────────────────────────────────

    private String text(int resId, String key, Object... args) {
        int id = key == null ? 0 : app.getResources().getIdentifier(key, "string", app.getPackageName());
        String s = app.getResources().getString(id != 0 ? id : resId);
        return args == null || args.length == 0 ? s : String.format(s, args);
    }

    public String getLocalizedString(int resId, String key) { return text(resId, key); }

    public String getString(int resId, String key) { return text(resId, key); }

    public String getLabel(int resId, String key) { return text(resId, key); }

    public String getSpString(int resId, String key, Object... args) { return text(resId, key, args); }

    public String getSpStringFormatted(int resId, String key, Object... args) { return text(resId, key, args); }

    public String getFormattedLocalizedString(int resId, String key, Object... args) { return text(resId, key, args); }

    public String getLocalizedFormattedString(int resId, String key, Object... args) { return text(resId, key, args); }

    public String getFormattedString(int resId, String key, Object... args) { return text(resId, key, args); }
}
