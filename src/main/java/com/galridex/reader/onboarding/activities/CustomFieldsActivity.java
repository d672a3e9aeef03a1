/*
 * Replaces LoginActivity's form with one EditText per configured field, each tagged with that
 * field's JSON, and overrides submit. bindViews builds the inputs and fills them from the stored
 * user info. submit reads the inputs back through their tags, lists the required ones left empty,
 * and otherwise posts all values as one userData JSON string through LoginActivity's request.
 */
package com.galridex.reader.onboarding.activities;

import android.widget.EditText;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;

import com.mathongo.courses.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.coursepage.ProgressDialogBindingBase;

/**
 * Asks for the organisation's extra profile fields (its config's "customFields": key, displayName,
 * required) and saves them to the user's profile on the server. Then, with IS_PART_OF_COURSES, it
 * returns to the courses; otherwise it goes on to the home screen. Skip leaves without saving.
 * Its layout is activity_custom_fields.
 */
public class CustomFieldsActivity extends LoginActivity {
    /**
     * Filled by bindViews in config order, and submit walks it in that order.
     */
    private final List<EditText> inputs = new ArrayList<>();

    @Override
    protected void bindViews() {
        // Sets the base class's title, message, submit and progress, which onCreate and request
        // use after bindViews returns.
        ProgressDialogBindingBase b = DataBindingUtil.setContentView(this, R.layout.activity_custom_fields);
        title = b.txtTitle;
        message = b.txtSubTitle;
        submit = b.btnSubmit;
        // progress may stay null, and request checks for that.
        progress = b.rlProgress == null ? null : b.rlProgress.getRoot();
        // Skip only finishes, so nothing is sent and no home screen opens.
        b.txtSkip.setOnClickListener(v -> finish());
        b.llMain.setOrientation(LinearLayoutCompat.VERTICAL);
        title.setText(R.string.core_fields_title);
        submit.setText(R.string.core_save_button);
        // A missing or non-array customFields gives null, and the loop adds no inputs.
        JSONArray list = session.getOrgConfig().optJSONArray("customFields");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject field = list.optJSONObject(i);
            EditText input = new EditText(this);
            input.setHint(field.optString("displayName"));
            input.setText(session.getUserInfo(field.optString("key")));
            // The tag keeps each field's key, label and required flag with its input for submit.
            input.setTag(field);
            b.llMain.addView(input);
            inputs.add(input);
        }
    }

    @Override
    protected void submit() {
        JSONObject data = new JSONObject();
        StringBuilder missing = new StringBuilder();
        try {
            for (EditText input : inputs) {
                JSONObject field = (JSONObject) input.getTag();
                String value = input.getText().toString().trim();
                // Each missing label gets a ", " prefix, so missing Name and City build ", Name,
                // City".
                if (field.optBoolean("required") && value.isEmpty()) missing.append(", ").append(field.optString("displayName"));
                // Empty values are still sent, so a cleared optional field is saved as an empty
                // string.
                data.put(field.optString("key"), value);
            }
        } catch (JSONException e) {
            // If building the JSON fails, the submit is dropped without a message.
            return;
        }
        if (missing.length() > 0) {
            // substring(2) removes the leading comma and space, so ", Name, City" becomes "Name,
            // City".
            message.setText(getString(R.string.core_fields_required, missing.substring(2)));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userData", data.toString());
        request("users/" + session.getUserId() + "/profile", params, user -> {
            // The server's answer replaces the stored user info before leaving.
            session.setUserInfo(user.toString());
            // From the courses it just returns; otherwise proceed goes on as it does after login.
            if (getIntent().getBooleanExtra("IS_PART_OF_COURSES", false)) finish();
            else proceed();
        });
    }
}
