package com.galridex.reader.onboarding.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.mathongo.courses.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.coursepage.SignUpBindingBase;
import network.HttpClient;
import network.HttpResponse;
import util.SessionUtility;

/**
 * Logs a user in against the platform's server with their email (or phone) and password, and keeps
 * the session. Then, when the cart asked for it (IS_CART_READY "true"), it returns to the cart;
 * otherwise it opens the home screen with the caller's extras (GO_TO_TAB, source, sourceId, ...).
 * Its layout is activity_email_phone_login; the subtitle shows what went wrong.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String HOME = "com.galridex.reader.home.activities.HomeActivity";

    protected SessionUtility session;
    protected SignUpBindingBase form;
    protected TextView title, message;
    protected Button submit;
    protected View progress;

    /** What a request's 200 answer does, on the main thread. */
    protected interface Done {
        void run(JSONObject body) throws JSONException;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionUtility.getInstance(this);
        bindViews();
        submit.setOnClickListener(v -> submit());
    }

    protected void bindViews() {
        form = DataBindingUtil.setContentView(this, R.layout.activity_email_phone_login);
        title = form.titleText;
        message = form.subtitleText;
        submit = form.submitButton;
        progress = form.progressBinding == null ? null : form.progressBinding.getRoot();
        form.backButton.setOnClickListener(v -> finish());
        form.emailLayout.setHint(getString(R.string.core_email_hint));
        form.passwordLayout.setHint(getString(R.string.core_password_hint));
        show(form.emailLayout, form.passwordLayout);
        title.setText(R.string.core_login_title);
        submit.setText(R.string.core_login_button);
    }

    /** Shows these of the form's fields and hides the others. */
    protected void show(View... views) {
        for (View v : new View[]{form.nameLayout, form.emailLayout, form.passwordLayout, form.phoneCard,
                form.otpView, form.skipText}) v.setVisibility(View.GONE);
        for (View v : views) v.setVisibility(View.VISIBLE);
    }

    protected void submit() {
        Map<String, String> params = new HashMap<>();
        params.put("email", String.valueOf(form.emailInput.getText()).trim());
        params.put("password", String.valueOf(form.passwordInput.getText()));
        request("users/login", params, body -> {
            session.saveLogin(body.getString("authToken"), body.getJSONObject("user"), body.getJSONObject("org"));
            proceed();
        });
    }

    /** Goes where the caller asked, now that the user is signed in. */
    protected void proceed() {
        if ("true".equals(getIntent().getStringExtra("IS_CART_READY"))) {
            setResult(RESULT_OK);
        } else {
            Intent home = new Intent().setClassName(this, HOME).putExtra("IS_FROM_LOGIN_REGISTER", true);
            if (getIntent().getExtras() != null) home.putExtras(getIntent().getExtras());
            // A new home screen (not onNewIntent): its onCreate shows the message after login.
            startActivity(home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        finish();
    }

    /**
     * POSTs params to path off the main thread. A 200 answer goes to done; a 401 shows the wrong
     * credentials message and anything else, or no answer, the failure message.
     */
    protected void request(String path, Map<String, String> params, Done done) {
        message.setText("");
        submit.setEnabled(false);
        if (progress != null) progress.setVisibility(View.VISIBLE);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            HttpResponse res;
            try {
                res = HttpClient.post(path, params);
            } catch (IOException e) {
                res = new HttpResponse("", 0);
            }
            HttpResponse answer = res;
            main.post(() -> {
                submit.setEnabled(true);
                if (progress != null) progress.setVisibility(View.GONE);
                if (answer.getStatusCode() == 200) {
                    try {
                        done.run(new JSONObject(answer.getBody()));
                        return;
                    } catch (JSONException e) {
                        // an answer that isn't the expected JSON counts as a failure
                    }
                }
                message.setText(answer.getStatusCode() == 401 ? R.string.core_login_wrong : R.string.core_request_failed);
            });
        }).start();
    }
}
