package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.onboarding.activities.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Small helpers that screens share. */
public final class AppUtils {

    /** The status an HttpResponse starts with before its request has answered: no answer yet. */
    public static final int DEFAULT_RESPONSE_CODE = 0;

    /** Set when the login screen was opened from the cart. */
    public static boolean openedFromCart = false;

    /** Ends the session on this device and opens the login screen in a fresh task. */
    public static void logout(Context context) {
        SessionUtility.getInstance(context).clearSession();
        context.startActivity(new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Has the screen show the session's cart again: the home screen's cart footer
     * (HomeActivity.updateCartFooter), found by name so this class does not need the home screen.
     */
    public static void refreshCart(android.app.Activity activity) {
        try {
            activity.getClass().getMethod("updateCartFooter").invoke(activity);
        } catch (ReflectiveOperationException e) {
            // a screen without a cart footer has nothing to refresh
        }
    }

    /** The sign-up flow is over, so its one-time prompts are not shown again. */
    public static void clearSignUpFlag(Context context) {
        SessionUtility.getInstance(context).setLoginFlowComplete(true);
    }

    /** True while a required field of the organisation's customFields is empty in the profile. */
    public static boolean needsCustomFields(Context context) {
        SessionUtility session = SessionUtility.getInstance(context);
        JSONArray fields = session.getOrgConfig().optJSONArray("customFields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject f = fields.optJSONObject(i);
            if (f != null && f.optBoolean("required") && session.getUserInfo(f.optString("key")).isEmpty()) return true;
        }
        return false;
    }

    public static boolean isStoreEnabled(Context context) {
        return SessionUtility.getInstance(context).getConfigBoolean("storeEnabled", true);
    }

    public static JSONArray getOffers(SessionUtility session) { return session.getOrgConfig().optJSONArray("offers"); }

    public static boolean isPackageType(String courseType) { return courseType != null && courseType.contains("package"); }

    public static String getCurrencySymbol(String currencyCode) {
        try {
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (IllegalArgumentException e) {
            return currencyCode;
        }
    }

    /** 499 gives "499", 499.5 gives "499.5", 499.256 gives "499.26". */
    public static String formatPrice(double price) { return new DecimalFormat("0.##").format(price); }

    public static String formatDate(long epochMillis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(epochMillis));
    }

    public static String generateOrderId() { return "ORD" + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 6); }

    // ── Dialogs ────────────────────────────────────────────────────────────────

    public static void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** The server already holds an order with this id: the checkout closes, to start afresh. */
    public static void onOrderConflict(android.app.Activity activity) { activity.finish(); }

    // ── The device ─────────────────────────────────────────────────────────────

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** The two-letter code of the country the phone is in, e.g. "IN". */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getNetworkCountryIso();
        return (iso == null || iso.isEmpty() ? Locale.getDefault().getCountry() : iso).toUpperCase(Locale.ROOT);
    }

    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static int convertDpToPixel(Context context, int dp) { return Math.round(dpToPx(context.getResources(), dp)); }

    // ── Forms and images ───────────────────────────────────────────────────────

    public static boolean isValidEmail(String email) { return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches(); }

    /** A spinner's entries: the field's name first, then its values. */
    public static List<String> buildSpinnerList(String displayName, JSONArray values) {
        List<String> list = new ArrayList<>();
        list.add(displayName);
        for (int i = 0; i < values.length(); i++) list.add(values.optString(i));
        return list;
    }

    /** The position of value in items, or 0 (the name entry) when absent. */
    public static int findItemIndex(String value, List<String> items) { return Math.max(0, items.indexOf(value)); }

    /** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int size = 1;
        while (options.outHeight / (size * 2) >= reqHeight && options.outWidth / (size * 2) >= reqWidth) size *= 2;
        return size;
    }

    public static void loadThumbnail(ImageView view, String url) { Glide.with(view).load(url).into(view); }

    public static byte[] bitmapToByteArray(Bitmap bitmap, int quality) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        return out.toByteArray();
    }

    // The store's items (StoreItemParser does the work).
    public static BookEntity parseBookEntity(SessionUtility session, JSONObject item, String country, JSONObject pricingConfig) {
        return StoreItemParser.parse(item, "courses", country, session.getCurrencySymbol());
    }

    public static BookEntity parseBookEntity(JSONObject item, String type, String country) {
        return StoreItemParser.parse(item, type, country, "");
    }

    public static List<BookEntity> toBookEntities(JSONObject user, List<com.google.gson.JsonObject> data) {
        return StoreItemParser.toBookEntities(user, data);
    }

    public static Intent getCourseDetailIntent(Context context) { return StoreItemParser.courseDetailIntent(context); }

    /** Opens a link in a custom tab of the device's browser. */
    public interface CustomTabsLauncher { void launch(Activity activity, Uri uri); }

    /** A custom-tab launcher when a browser on the device serves custom tabs, else null (open the link as a plain view). */
    public static CustomTabsLauncher getCustomTabsLauncher(Activity activity) {
        if (CustomTabsClient.getPackageName(activity, null) == null) return null;
        return (a, uri) -> new CustomTabsIntent.Builder().build().launchUrl(a, uri);
    }

    private AppUtils() {}
}
