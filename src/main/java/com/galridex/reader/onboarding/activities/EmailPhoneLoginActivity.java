package com.galridex.reader.onboarding.activities;

import android.os.Bundle;
import android.widget.EditText;

import com.mathongo.courses.R;

import java.util.HashMap;
import java.util.Map;

/**
 * With IS_VERIFY_PHONE or IS_VERIFY_EMAIL, confirms the signed-in user's phone number or email
 * with the server, which records it as verified in their profile, then returns. Without either it
 * is the login screen.
 */
public class EmailPhoneLoginActivity extends LoginActivity {
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("IS_VERIFY_PHONE", false)) type = "phone";
        else if (getIntent().getBooleanExtra("IS_VERIFY_EMAIL", false)) type = "email";
        if (type == null) return;
        show(type.equals("phone") ? form.phoneCard : form.emailLayout);
        field().setText(session.getUserInfo(type));
        title.setText(type.equals("phone") ? R.string.core_verify_phone_title : R.string.core_verify_email_title);
        submit.setText(R.string.core_verify_button);
    }

    private EditText field() { return type.equals("phone") ? form.phoneInput : form.emailInput; }

    @Override
    protected void submit() {
        if (type == null) {
            super.submit();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("value", field().getText().toString().trim());
        request("users/" + session.getUserId() + "/verify", params, user -> {
            session.setUserInfo(user.toString());
            finish();
        });
    }
}
