package com.galridex.reader.onboarding.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mathongo.courses.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import network.HttpClient;
import network.HttpResponse;
import util.SessionUtility;

/**
 * Logs a user in against the platform's server with their email (or phone) and password, and keeps
 * the session. Then, when the cart asked for it (IS_CART_READY "true"), it returns to the cart;
 * otherwise it opens the home screen with the caller's extras (GO_TO_TAB, source, sourceId, ...).
 */
public class LoginActivity extends AppCompatActivity {
    private static final String HOME = "com.galridex.reader.home.activities.HomeActivity";

    protected SessionUtility session;
    protected TextView title, error, skip;
    protected EditText email, phone, password;
    protected LinearLayout fields;
    protected Button submit;

    /** What a request's 200 answer does, on the main thread. */
    protected interface Done {
        void run(JSONObject body) throws JSONException;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        session = SessionUtility.getInstance(this);
        title = findViewById(R.id.txt_title);
        error = findViewById(R.id.txt_error);
        skip = findViewById(R.id.txt_skip);
        email = findViewById(R.id.edt_email);
        phone = findViewById(R.id.edt_phone_number);
        password = findViewById(R.id.edt_password);
        fields = findViewById(R.id.ll_main);
        submit = findViewById(R.id.btn_submit);
        submit.setOnClickListener(v -> submit());
        skip.setOnClickListener(v -> finish());
    }

    protected void submit() {
        Map<String, String> params = new HashMap<>();
        params.put("email", email.getText().toString().trim());
        params.put("password", password.getText().toString());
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
            startActivity(home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        finish();
    }

    /**
     * POSTs params to path off the main thread. A 200 answer goes to done; a 401 shows the wrong
     * credentials message and anything else, or no answer, the failure message.
     */
    protected void request(String path, Map<String, String> params, Done done) {
        error.setText("");
        submit.setEnabled(false);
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
                if (answer.getStatusCode() == 200) {
                    try {
                        done.run(new JSONObject(answer.getBody()));
                        return;
                    } catch (JSONException e) {
                        // an answer that isn't the expected JSON counts as a failure
                    }
                }
                error.setText(answer.getStatusCode() == 401 ? R.string.core_login_wrong : R.string.core_request_failed);
            });
        }).start();
    }

    protected void show(View... views) {
        for (View v : new View[]{email, phone, password, skip}) v.setVisibility(View.GONE);
        for (View v : views) v.setVisibility(View.VISIBLE);
    }
}
