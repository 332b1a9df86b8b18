/*
 * Bottom sheet that confirms checkout: it prefills the mobile number and location from the "user"
 * preferences and posts the cart as a JSON order when confirmed. Confirming first checks
 * connectivity. getData then reads every row of the local order table, totals the price and
 * validates the fields. postOrder sends the order to POST_ORDER through Volley. A reply containing
 * "PTX" counts as success: the cart table is cleared, the count is reset and MainActivity is
 * restarted. Any other reply shows a snackbar. setupDialog must run first, since it assigns the
 * views, preferences and dialog1 that the other methods read.
 */
package com.lansalio.printx.models;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lansalio.printx.MainActivity;
import com.lansalio.printx.R;
import com.lansalio.printx.database.AppDatabase;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class BottomSheetPostOrder extends BottomSheetDialogFragment {

    EditText deliveryLocation, mobile, landmark;
    /**
     * Filled by getData and read later in getBody when Volley builds the request body, so they
     * carry the values from the latest confirm tap.
     */
    String timeStamp, mobileText, landmarkText, deliveryLocationText, orderJson;
    /**
     * Sum of quantity times price over all cart rows; each term is an int product that is added
     * into this float.
     */
    float totalPrice = 0;
    TextView cancel, confirmOrder;
    RequestQueue requestQueue;
    /**
     * Keeps the dialog passed to setupDialog so callbacks outside that method can dismiss it or
     * anchor snackbars to its window.
     */
    Dialog dialog1;

    SharedPreferences user;

    public BottomSheetPostOrder() {
    }

    TextView marquee;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialog1 = dialog;
        View view = View.inflate(getContext(), R.layout.bottomsheet_postorder_layout, null);
        dialog.setContentView(view);
        user = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);

        mobile = view.findViewById(R.id.mobile);
        deliveryLocation = view.findViewById(R.id.deliveryLocation);
        cancel = view.findViewById(R.id.cancel);
        confirmOrder = view.findViewById(R.id.confirm);
        landmark = view.findViewById(R.id.landmark);

        // Fields fall back to empty text when the preferences hold no saved value.
        mobile.setText(user.getString("mobileNumber", ""));
        deliveryLocation.setText(user.getString("location", ""));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before any work. Exceptions from postOrder, such as a
                // NumberFormatException while totalling, are caught and shown as a snackbar
                // instead of crashing.
                if (isOnline()) {
                    try {
                        postOrder();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Snackbar.make(dialog.getWindow().getDecorView(), "Something went wrong!", Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(dialog.getWindow().getDecorView(), "Connect to Internet", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Serialises the full order list with Gson for the products field, then looks up each row's
     * quantity by product id and multiplies it by the row's price. For example, rows with quantity
     * "2" and price "150", then "1" and "99", give 300 + 99 = 399.0. Both values go through
     * Integer.parseInt, so a non-numeric or decimal string throws.
     */
    private void getData() {
        List<Order> order = AppDatabase.getAppDatabase(getContext()).orderDAO().getAllOrder();
        Gson gson = new Gson();
        orderJson = gson.toJson(order);
        // Reset before summing so repeated confirm taps do not add onto the previous total.
        totalPrice = 0;
        for (int i = 0; i < order.size(); i++) {
            String quantity = AppDatabase.getAppDatabase(getContext()).orderDAO().selectQuantity(order.get(i).getProductId());
            totalPrice += Integer.parseInt(quantity) * Integer.parseInt(order.get(i).getPrice());
        }
        // Local time as day/month/year followed by a 24-hour hour:minute, using the device's
        // default locale.
        timeStamp = new SimpleDateFormat("dd/MM/yyyy, HH:mm", Locale.getDefault()).format(new Date());
        landmarkText = landmark.getText().toString().trim();
        // matches("") is true only for an empty string, because the regex must match the whole
        // input; after trim() this also covers whitespace-only text.
        if (landmarkText.matches("") || landmarkText.equals(null)) {
            landmarkText = "";
        }
        deliveryLocationText = deliveryLocation.getText().toString().trim();
        if (deliveryLocationText.matches("") || deliveryLocationText.equals(null)) {
            // setError only marks the field and does not stop getData; postOrder repeats the
            // emptiness check before sending.
            deliveryLocation.setError("required");
        }
        mobileText = mobile.getText().toString().trim();
        if (mobileText.matches("") || mobileText.equals(null)) {
            mobile.setError("required");
        }
    }


    public void postOrder() {
        getData();
        // Sends only when both location and mobile are non-empty; otherwise it returns quietly and
        // the field errors from getData stay visible.
        if (!deliveryLocationText.matches("") && !deliveryLocationText.equals(null)) {
            if (!mobileText.matches("") && !mobileText.equals(null)) {
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setTitle("Please wait");
                progressDialog.setMessage("preparing...");
                progressDialog.show();
                StringRequest request = new StringRequest(Request.Method.POST, Constants.POST_ORDER, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Order Response", response);
                        // Success is judged only by whether the response body contains the
                        // substring "PTX".
                        if (response.contains("PTX")) {
                            // The local cart is cleared only after the server accepts the order,
                            // so a failed attempt keeps the items for a retry.
                            AppDatabase.getAppDatabase(getContext()).orderDAO().deleteData();
                            user.edit().putString("count", "0").apply();
                            if (user.getString("count", "0").equals("0")) {
                                MainActivity.setText("");
                            } else {
                                MainActivity.setText(user.getString("count", ""));
                            }
                            Toast.makeText(getContext(), "Your Order Has been successfully placed, Track your Order in track order section", Toast.LENGTH_LONG).show();
                            // finishAffinity closes this task's activities, and then a fresh
                            // MainActivity is started in their place.
                            getActivity().finishAffinity();
                            final Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                            dialog1.dismiss();
                        } else {
                            Snackbar.make(dialog1.getWindow().getDecorView(), "Something went wrong!", Snackbar.LENGTH_SHORT).show();

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // On a network or HTTP error only the progress dialog closes; the sheet
                        // and cart stay as they were.
                        Toast.makeText(getContext(), "Error! Try Again", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    // Volley calls getBody when sending, so it reads the current field values.
                    // userId and dateTime are inserted without quoting. amount and totalAmount
                    // both carry totalPrice in float text form, such as "399.0", while gst and
                    // deliveryCharge are fixed at "0". products embeds the Gson array as is.
                    @Override
                    public byte[] getBody() {
                        // user-entered fields are escaped so they cannot break the JSON body
                        String data = "{\"userId\":\"" + user.getString("id", "") + "\",\"address\":"
                                + JSONObject.quote(deliveryLocationText) + ",\"landmark\":" + JSONObject.quote(landmarkText) + ",\"mobile\":"
                                + JSONObject.quote(mobileText) + ",\"dateTime\":\"" + timeStamp + "\",\"amount\":\""
                                + totalPrice + "\",\"gst\":\"0\",\"deliveryCharge\":\"0\",\"totalAmount\":\""
                                + totalPrice + "\",\"products\":" + orderJson + "}";
                        Log.e("DATA", data);
                        // getBytes() uses the platform default charset, which on Android is UTF-8
                        // and so matches the declared content type.
                        return data.getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };
                // The queue is created on the first order and reused by later taps; onDestroy
                // stops it.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(Objects.requireNonNull(getContext()));
                }
                requestQueue.add(request);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so no further queued requests are
            // processed after the sheet is destroyed.
            requestQueue.stop();
        }
    }

    /**
     * Returns false when there is no active network, and also when the active one is neither
     * connected nor connecting.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = Objects.requireNonNull(cm).getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Replaces the host activity's container and tolerates a commit after the state has been
     * saved.
     */
    public void updateFragment(Fragment fragment) {
        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    //****Get Location from Address
    public LatLng getLocationFromAddress(Context context, String strAddress) {
        // Asks the Geocoder for up to 5 matches and uses the first. It returns null when there are
        // no matches, or when an IOException occurs after the snackbar is shown. The snackbar
        // needs dialog1, so setupDialog must have run first.
        LatLng latLng = null;
        Geocoder coder = new Geocoder(context);
        List<Address> address;

        try {
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null || address.isEmpty()) {
                return null;
            }
            Address location = address.get(0);
            latLng = new LatLng(location.getLatitude(), location.getLongitude());

        } catch (IOException e) {
            e.printStackTrace();
            Snackbar.make(dialog1.getWindow().getDecorView(), "Invalid Location or Something went wrong!", Snackbar.LENGTH_SHORT).show();
        }
        return latLng;
    }

}
