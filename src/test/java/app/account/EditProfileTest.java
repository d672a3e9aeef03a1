/*
 * Robolectric tests for editing the profile. ProfileActivity is built from the server's profile
 * fields: text boxes, lists, radio groups, a date box and file uploads, found by their field keys
 * as view tags. The tests edit these fields and save, then read the profile back from the server.
 * Gallery serves one generated PNG as the picker's result, so the picture and file uploads can run
 * through the activity's result path. NorthfieldHost swaps the package-name string so the 10-digit
 * phone rule applies. A session with an expired token makes an upload fail.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galridex.reader.activity.HomeScreenActivity;
import com.galridex.reader.activity.ProfileActivity;
import com.mathongo.courses.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import app.billing.AccountFragment;
import app.billing.EditProfileFragment;
import network.HttpClient;
import util.SessionUtility;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends AccountTestSupport {

    /** The gallery: one picture, by its file path as the picker's result would name it. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that pickPicture can set the file before the provider is registered and
         * queried; each pick replaces it with a new temp file.
         */
        static File picture;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns one row whose DATA column is the picture's absolute path,
            // whatever the URI or projection; this is how the screen resolves the picked content
            // URI to a file.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{picture.getAbsolutePath()});
            return c;
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The app built for the organisation whose package asks for 10-digit phone numbers. */
    public static class NorthfieldHost extends Host {
        private Resources resources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // The wrapper is built once and cached. It shares the base assets, metrics and
            // configuration, so only getString for R.string.packageName returns something
            // different.
            if (resources == null) resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.packageName ? "com.northfield.learn" : super.getString(id);
                }
            };
            return resources;
        }
    }

    private ProfileActivity open() throws Exception {
        logIn();
        // The activity is launched with the IS_ZOOM extra set to true.
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("IS_ZOOM", true)).setup().get();
        idle();
        return a;
    }

    private JSONObject serverProfile() throws Exception {
        // Reads the stored profile straight from the test server, so the assertions check what was
        // saved rather than what the screen shows.
        return new JSONObject(HttpClient.get("users/u3/profile", new HashMap<>()).getBody());
    }

    private void pickPicture(Activity a, int tapId) throws Exception {
        // A 40×40 PNG is written to a temp file, so the upload sends a real image.
        Gallery.picture = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers Gallery under the authority "test.gallery", which the returned data URI below
        // names.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        a.findViewById(tapId).performClick();
        // The tap starts a chooser for a result. receiveResult then delivers RESULT_OK with the
        // content URI, as a gallery pick would.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/1")));
    }

    @Test
    public void editsAndSavesTheProfileWithADateAListAndARadio() throws Exception {
        ProfileActivity a = open();
        assertEquals("9123456780", ((EditText) a.findViewById(R.id.edit_profile_phone)).getText().toString());
        // The phone and state fields start from the signed-in user's stored profile.
        assertEquals("Karnataka", ((Spinner) a.findViewById(R.id.state_spinner)).getSelectedItem());
        ((EditText) a.findViewById(R.id.first_name)).setText("Meera Rao");
        ((EditText) a.findViewById(R.id.inner_container).findViewWithTag("college")).setText("Lake College");
        ((Spinner) a.findViewById(R.id.inner_container).findViewWithTag("exam")).setSelection(2);
        RadioGroup gender = a.findViewById(R.id.inner_container).findViewWithTag("gender");
        ((RadioButton) gender.getChildAt(0)).setChecked(true);
        EditText dob = a.findViewById(R.id.inner_container).findViewWithTag("dob");
        dob.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May: the text box then reads 2001-05-07.
        picker.updateDate(2001, 4, 7);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2001-05-07", dob.getText().toString());

        // Saving sends the edited fields in a background request; the success toast is the signal
        // that it finished.
        a.findViewById(R.id.save_button).performClick();
        waitFor(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = serverProfile();
        assertEquals("Meera Rao", saved.getString("fname"));
        assertEquals("Lake College", saved.getString("college"));
        assertEquals("2001-05-07", saved.getString("dob"));
        // Index 2 in the exam list is stored as its label, NEET.
        assertEquals("NEET", saved.getString("exam"));
        // The first radio button of the gender group is saved as Female.
        assertEquals("Female", saved.getString("gender"));
        // The phone is checked with endsWith because the stored value may carry a prefix before
        // the ten digits.
        assertTrue(saved.getString("phone").endsWith("9123456780"));

        // the account tab shows the saved name, and keeps the email
        Host account = host(AccountFragment.newInstance());
        assertEquals("Meera Rao", ((TextView) account.findViewById(R.id.my_profile_name)).getText().toString());
        assertEquals("meera@example.com", ((TextView) account.findViewById(R.id.my_profile_email)).getText().toString());
    }

    @Test
    public void aRequiredFieldLeftEmptyIsNotSaved() throws Exception {
        ProfileActivity a = open();
        ((EditText) a.findViewById(R.id.inner_container).findViewWithTag("college")).setText("");
        a.findViewById(R.id.save_button).performClick();
        idle();
        // A required field left empty opens a dialog whose message names the field; nothing is
        // sent.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please enter  College", message.getText().toString());
        // The server still holds the college from before the edit.
        assertEquals("Hill College", serverProfile().getString("college"));
    }

    @Test
    public void aNineDigitPhoneIsRefusedWhereTenDigitsAreAsked() throws Exception {
        logIn();
        // The edit fragment is hosted directly in NorthfieldHost, so it reads the overridden
        // package name through that activity's resources.
        NorthfieldHost a = host(Robolectric.buildActivity(NorthfieldHost.class).setup().get(), new EditProfileFragment());
        ((EditText) a.findViewById(R.id.edit_profile_phone)).setText("912345678");
        a.findViewById(R.id.save_button).performClick();
        idle();
        // Nine digits fail the 10-digit check with a toast, and the server keeps the old number.
        assertEquals("Please enter a valid 10 digit phone number", ShadowToast.getTextOfLatestToast());
        assertEquals("9123456780", serverProfile().getString("phone"));
    }

    @Test
    public void uploadsAProfilePicture() throws Exception {
        ProfileActivity a = open();
        pickPicture(a, R.id.icon_image_view);
        SessionUtility session = SessionUtility.getInstance(a);
        // A successful upload bumps profilePicVersion in the session from empty to 1. The static
        // HomeScreenActivity.profilePicUpdated flag is also set, so the home screen can refresh
        // the picture.
        waitFor(() -> session.getUserInfo("profilePicVersion").equals("1"));
        assertTrue(HomeScreenActivity.profilePicUpdated);
        assertEquals(1, serverProfile().getInt("profilePicVersion"));
    }

    @Test
    public void uploadsAFileForAProfileFieldAndSavesItsName() throws Exception {
        ProfileActivity a = open();
        pickPicture(a, R.id.dynamic_upload_button);
        TextView label = a.findViewById(R.id.inner_container).findViewWithTag("idProof");
        String picked = Gallery.picture.getName();
        // The field's label shows the picked file's name once the upload finishes.
        waitFor(() -> label.getText().toString().equals(picked));
        a.findViewById(R.id.save_button).performClick();
        waitFor(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        // The server stores the uploaded file's name with the prefix 1_.
        assertEquals("1_" + picked, serverProfile().getString("idProof"));
    }

    @Test
    public void aFieldWithoutATypeIsATextBoxAndAnUploadHidesOnlyItsOwnButton() throws Exception {
        // Two fields are added to the organisation's field list on the server before the screen
        // opens: one with no type and one of type file.
        com.google.gson.JsonArray fields = server.find("orgs", "id", "demo-org").getAsJsonArray("userProfileFields");
        fields.add(com.google.gson.JsonParser.parseString("{\"key\": \"city\", \"displayName\": \"City\"}"));
        fields.add(com.google.gson.JsonParser.parseString("{\"key\": \"idCard\", \"displayName\": \"ID card\", \"type\": \"file\"}"));
        ProfileActivity a = open();
        android.view.View rows = a.findViewById(R.id.inner_container);
        // A field with no type is rendered as an EditText.
        assertTrue(rows.findViewWithTag("city") instanceof EditText);
        pickPicture(a, R.id.dynamic_upload_button);
        String picked = Gallery.picture.getName();
        waitFor(() -> ((TextView) rows.findViewWithTag("idProof")).getText().toString().equals(picked));
        // Each upload row has its own button. After the idProof upload, only that row's button is
        // hidden, while the idCard row's button stays visible.
        assertEquals(android.view.View.GONE, ((android.view.View) rows.findViewWithTag("idProof").getParent()).findViewById(R.id.dynamic_upload_button).getVisibility());
        assertEquals(android.view.View.VISIBLE, ((android.view.View) rows.findViewWithTag("idCard").getParent()).findViewById(R.id.dynamic_upload_button).getVisibility());
    }

    @Test
    public void aFailedUploadSaysSoAndKeepsThePicture() throws Exception {
        ProfileActivity a = open();
        SessionUtility session = SessionUtility.getInstance(a);
        JSONObject user = new JSONObject(session.getUserInfo());
        // The stored user is saved again with an expired token, so the server refuses the upload.
        session.saveLogin("expired-token", user, session.getOrgConfig());
        pickPicture(a, R.id.icon_image_view);
        waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed upload, the toast shows the generic error and profilePicVersion stays
        // empty.
        assertEquals("", session.getUserInfo("profilePicVersion"));
    }
}
