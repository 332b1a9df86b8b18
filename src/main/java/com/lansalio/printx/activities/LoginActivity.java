/*
 * Validates both fields locally, then posts them as form parameters on a Volley queue made on
 * first use, with a progress dialog up until an answer or an error arrives. A body of exactly
 * Failed, or an empty one, is shown as is; otherwise the body is read as a JSON array whose first
 * object decides, with loginStatus 1 storing the user and opening MainActivity and any other
 * status reporting a failed login. A body that does not parse is only logged.
 */
package com.lansalio.printx.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lansalio.printx.MainActivity;
import com.lansalio.printx.R;
import com.lansalio.printx.models.Constants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Signs the user in with mobile number and password. The user that the server answers is kept in the "user"
 * preferences under its own keys but the password, as ProfileActivity keeps it, and MainActivity starts.
 */
public class LoginActivity extends AppCompatActivity {

    EditText mobile, password;
    Button login;
    LinearLayout layout;
    SharedPreferences user;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        user = getSharedPreferences("user", MODE_PRIVATE);
        layout = findViewById(R.id.layout);
        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginUser();
            }
        });
    }

    private void loginUser() {
        // Trimmed, so input of spaces alone counts as empty and the password is sent without
        // surrounding spaces.
        final String mobileText = mobile.getText().toString().trim();
        final String passwordText = password.getText().toString().trim();
        // Mobile is checked first, so with both fields empty only it shows the error and takes
        // focus.
        if (TextUtils.isEmpty(mobileText)) {
            mobile.setError("required");
            mobile.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(passwordText)) {
            password.setError("required");
            password.requestFocus();
            return;
        }

        // Final so both callbacks can dismiss it; each one dismisses before any parsing that could
        // throw.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Please wait");
        dialog.setMessage("Signing in...");
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, Constants.LOGIN_USER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    // matches must cover the whole string, so this compares exactly with Failed or
                    // with the empty string.
                    if (response.trim().matches("Failed") || response.trim().matches("")) {
                        Snackbar.make(layout, response, Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the first element is read; an empty array or a body that is not JSON
                    // throws into the catch below.
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    // getString coerces, so a JSON number 1 passes as well as the string "1"; a
                    // missing loginStatus throws.
                    if (jsonObject.getString("loginStatus").matches("1")) {
                        SharedPreferences.Editor editor = user.edit();
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Every other key is written as its string form, so readers such as
                            // MainActivity's id check get text.
                            if (!key.equals("password")) {
                                editor.putString(key, jsonObject.getString(key));
                            }
                        }
                        editor.apply();
                        // finish drops the sign-in screen, so back from home does not return to
                        // it.
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    } else {
                        Snackbar.make(layout, "Login Failed !", Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Snackbar.make(layout, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobileNumber", mobileText);
                params.put("password", passwordText);
                return params;
            }
        };
        // Later taps reuse the queue; onDestroy stops it only if a tap got this far.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
