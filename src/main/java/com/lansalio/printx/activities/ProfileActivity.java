/*
 * Shows the signed-in user's stored account details in editable fields and sends updated business
 * details to the server, storing whatever the server sends back. onCreate opens the "user"
 * preferences, and initView fills every view from them. The register button checks connectivity
 * and then calls updateProfile. updateProfile validates the required fields in a fixed order,
 * posts the values with Volley and, on a reply, writes each returned record back into the same
 * preferences. The request queue is created on the first update and stopped in onDestroy.
 */
package com.lansalio.printx.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lansalio.printx.R;
import com.lansalio.printx.models.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity
{

    /**
     * Preferences file "user", shared by initView (reads the starting text), getParams (reads
     * "id") and the response listener (writes the returned record back).
     */
    SharedPreferences user;
    TextView userName, mobile, emailId, register;
    EditText companyName, dateOfEstablish, type_of_org, empNumber, telePhone, gstNumber, previousSale, remark, addressDetail, addressLandmark, cityState, dPinCode;
    RelativeLayout layout;
    ImageView back;
    /**
     * Set from the server reply inside the response loop; after the loop it holds the last
     * record's value and decides between the success toast and the failure Snackbar.
     */
    String loginStatus;
    /**
     * Stays null until the first updateProfile call creates it; later updates reuse it, and
     * onDestroy stops it.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Must be opened before initView, which reads every field's starting text from it.
        user = getSharedPreferences("user", MODE_PRIVATE);

        initView();
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.e("Back", "backpress");
                onBackPressed();
            }
        });

        register.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Connectivity is checked first so no request is queued while offline; the user
                // gets the Snackbar instead.
                if (isOnline())
                {
                    updateProfile();
                }
                else
                {
                    Snackbar.make(findViewById(R.id.layout), "No Internet!", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Binds the views and prefills each field with the stored value under its key, or "" when the
     * key is absent, such as before any successful update. The keys match those the response
     * listener writes, so saved values show up the next time this screen opens.
     */
    private void initView()
    {
        back = findViewById(R.id.back);
        layout = findViewById(R.id.layout);
        userName = findViewById(R.id.userName);
        userName.setText(user.getString("username", ""));
        mobile = findViewById(R.id.mobile);
        mobile.setText(user.getString("mobileNumber",""));
        emailId = findViewById(R.id.emailId);
        emailId.setText(user.getString("emailID",""));
        companyName = findViewById(R.id.companyName);
        companyName.setText(user.getString("shopName",""));
        dateOfEstablish = findViewById(R.id.dateOfEstablish);
        dateOfEstablish.setText(user.getString("dateofEstablish",""));
        type_of_org = findViewById(R.id.type_of_org);
        type_of_org.setText(user.getString("firmType",""));
        empNumber = findViewById(R.id.empNumber);
        empNumber.setText(user.getString("numberofEmployee",""));
        telePhone = findViewById(R.id.telePhone);
        telePhone.setText(user.getString("telePhone",""));
        gstNumber = findViewById(R.id.gstNumber);
        gstNumber.setText(user.getString("gstNumber",""));
        previousSale = findViewById(R.id.previousSale);
        previousSale.setText(user.getString("previousTurnover",""));
        remark = findViewById(R.id.remark);
        remark.setText(user.getString("remark",""));
        addressDetail = findViewById(R.id.addressDetail);
        addressDetail.setText(user.getString("addressDetail",""));
        addressLandmark = findViewById(R.id.addressLandmark);
        addressLandmark.setText(user.getString("addressLandmark",""));
        cityState = findViewById(R.id.cityState);
        cityState.setText(user.getString("cityState",""));
        dPinCode = findViewById(R.id.dPinCode);
        dPinCode.setText(user.getString("dPincode",""));
        register = findViewById(R.id.register);
    }

    /**
     * Returns true only when an active network exists and is connected or connecting;
     * requireNonNull throws a NullPointerException if no ConnectivityManager is returned.
     */
    protected boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = Objects.requireNonNull(cm).getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }

    /**
     * Reads and trims every field, stops at the first required field that is empty, and otherwise
     * posts the values and handles the reply asynchronously.
     */
    private void updateProfile()
    {
        final String company = companyName.getText().toString().trim();
        final String estabDate = dateOfEstablish.getText().toString().trim();
        final String orgType = type_of_org.getText().toString().trim();
        final String noOfEmp = empNumber.getText().toString().trim();
        final String landline = telePhone.getText().toString().trim();
        final String gstNo = gstNumber.getText().toString().trim();
        final String lastYearSale = previousSale.getText().toString().trim();
        final String discp = remark.getText().toString().trim();
        final String addDetail = addressDetail.getText().toString().trim();
        final String addLandMark = addressLandmark.getText().toString().trim();
        final String stateCity = cityState.getText().toString().trim();
        final String zipCode = dPinCode.getText().toString().trim();

        // The checks run top to bottom and return at the first empty field, so only one error is
        // shown at a time. Example: a company name of "  " trims to "" and fails here. telePhone
        // and remark are not checked and may be sent empty.
        if (TextUtils.isEmpty(company)) {
            companyName.setError("required");
            companyName.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(estabDate)) {
            dateOfEstablish.setError("required");
            dateOfEstablish.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(orgType)) {
            type_of_org.setError("required");
            type_of_org.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(noOfEmp)) {
            empNumber.setError("required");
            empNumber.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(gstNo)) {
            gstNumber.setError("required");
            gstNumber.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(lastYearSale)) {
            previousSale.setError("required");
            previousSale.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(addDetail)) {
            addressDetail.setError("required");
            addressDetail.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(addLandMark)) {
            addressLandmark.setError("required");
            addressLandmark.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(stateCity)) {
            cityState.setError("required");
            cityState.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(zipCode)) {
            dPinCode.setError("required");
            dPinCode.requestFocus();
            return;
        }

        // The dialog stays up until one of the two listeners below dismisses it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Please wait");
        dialog.setMessage("Updating...");
        dialog.show();
        Response.Listener<String> listener = new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                dialog.dismiss();
                // The response carries the user's password, so only its size is logged
                Log.e(Constants.TAG, "response length: " + response.length());
                try
                {
                    // matches tests the whole string, so only a reply that is exactly "Failed", or
                    // blank after trimming, comes here. The raw reply is shown, so a blank reply
                    // gives an empty Snackbar.
                    if (response.trim().matches("Failed") || response.trim().matches(""))
                    {
                        Snackbar.make(findViewById(R.id.layout), response, Snackbar.LENGTH_SHORT).show();
                    }
                    else
                    {

                        // Any other reply must parse as a JSON array of user objects; a parse
                        // error or a missing key throws into the catch below.
                        JSONArray array = new JSONArray(response);

                        // Each object is written to the preferences. With several objects, later
                        // ones overwrite the same keys, and loginStatus ends up as the last
                        // object's value.
                        for (int i = 0; i < array.length(); i++)
                        {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String username = jsonObject.getString("username");
                            String emailID = jsonObject.getString("emailID");
                            String mobileNumber = jsonObject.getString("mobileNumber");
                            String shopName = jsonObject.getString("shopName");
                            String dateofEstablish = jsonObject.getString("dateofEstablish");
                            String gstNumber = jsonObject.getString("gstNumber");
                            String numberofEmployee = jsonObject.getString("numberofEmployee");
                            String telePhone = jsonObject.getString("telePhone");
                            String addressDetail = jsonObject.getString("addressDetail");
                            String addressLandmark = jsonObject.getString("addressLandmark");
                            String cityState = jsonObject.getString("cityState");
                            String dPincode = jsonObject.getString("dPincode");
                            String previousTurnover = jsonObject.getString("previousTurnover");
                            String remark = jsonObject.getString("remark");
                            String firmType = jsonObject.getString("firmType");
                            loginStatus = jsonObject.getString("loginStatus");
                            String userType = jsonObject.getString("userType");
                            String approveByAdmin = jsonObject.getString("approveByAdmin");

                            SharedPreferences.Editor editor = user.edit();
                            editor.putString("id", id);
                            editor.putString("username", username);
                            editor.putString("emailID", emailID);
                            // The password is not kept on the device; a copy stored before is dropped
                            editor.remove("password");
                            editor.putString("mobileNumber", mobileNumber);
                            editor.putString("userType", userType);
                            editor.putString("approveByAdmin", approveByAdmin);
                            editor.putString("shopName", shopName);
                            editor.putString("dateofEstablish", dateofEstablish);
                            editor.putString("gstNumber", gstNumber);
                            editor.putString("numberofEmployee", numberofEmployee);
                            editor.putString("telePhone", telePhone);
                            editor.putString("addressDetail", addressDetail);
                            editor.putString("addressLandmark", addressLandmark);
                            editor.putString("cityState", cityState);
                            editor.putString("dPincode", dPincode);
                            editor.putString("previousTurnover", previousTurnover);
                            editor.putString("remark", remark);
                            editor.putString("firmType", firmType);


                            // apply saves to disk asynchronously, but the new values are visible
                            // at once to later getString calls on the same preferences.
                            editor.apply();
                        }
                        // "1" counts as success: a toast is shown and the screen closes. If the
                        // array was empty and loginStatus was never set, it is still null, so this
                        // call throws and the catch shows the generic message.
                        if (loginStatus.matches("1"))
                        {
                            Toast.makeText(ProfileActivity.this, "Profile Update Successfully", Toast.LENGTH_SHORT).show();
                            ProfileActivity.super.onBackPressed();
                        }
                        else
                        {
                            Snackbar.make(findViewById(R.id.layout), "Updation Failed !", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Snackbar.make(findViewById(R.id.layout), "Something went wrong!", Snackbar.LENGTH_SHORT).show();
                }

            }
        };


        // Volley calls this for network failures, timeouts and non-success HTTP statuses; the
        // dialog must be dismissed here as well as in onResponse.
        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                dialog.dismiss();
                Snackbar.make(findViewById(R.id.layout), "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        };

        StringRequest request = new StringRequest(Request.Method.POST, Constants.UPDATE_PROFILE, listener, errorListener)
        {
            // Volley calls this when it builds the form-encoded POST body. The field values are
            // the trimmed strings captured before the request, while id is read from preferences
            // at that moment.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("id", user.getString("id",""));
                params.put("shopName", company);
                params.put("dateofEstablish", estabDate);
                params.put("gstNumber", gstNo);
                params.put("numberofEmployee", noOfEmp);
                params.put("telePhone", landline);
                params.put("addressDetail", addDetail);
                params.put("addressLandmark", addLandMark);
                params.put("cityState", stateCity);
                params.put("dPincode", zipCode);
                params.put("previousTurnover", lastYearSale);
                params.put("remark", discp);
                params.put("firmType", orgType);
                return params;
            }
        };

        // The queue is created lazily, so repeated taps on register share one queue.
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The null check covers the case where no update was ever attempted; stop halts the
        // queue's dispatchers when the screen is destroyed.
        if (requestQueue != null)
        {
            requestQueue.stop();
        }
    }
}
