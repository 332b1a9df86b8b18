/*
 * Shows the product lines of one past order: header text comes from the launching intent's extras,
 * then the line items are fetched by a POST carrying the stored user id and the order id. Each
 * element of the JSON array reply becomes an Order that is appended to the list the adapter was
 * built with, followed by a refresh. initViews must run first, because it creates that list and
 * binds the views that onCreate fills. The progress dialog is closed on both success and error,
 * and the request queue made per fetch is stopped in onDestroy.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lansalio.printx.R;
import com.lansalio.printx.adapters.OrderHistoryDisplayAdapter;
import com.lansalio.printx.models.Constants;
import com.lansalio.printx.models.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistoryDisplayActivity extends AppCompatActivity {


    ImageView back;
    TextView orderId,dateTime,deliveryStatus,totalAmount;
    RecyclerView recyclerView;
    RequestQueue requestQueue;
    Bundle bundle;
    SharedPreferences user;
    String orderIdText;

    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    /**
     * The same instance is handed to the adapter and later filled by the response listener, so
     * replacing it instead of adding to it would leave the adapter showing a stale list.
     */
    ArrayList<Order> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history_display);

        user = getSharedPreferences("user",MODE_PRIVATE);
        // Must run before the setText calls and before the adapter is built; otherwise the views
        // and list would still be null.
        initViews();
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Back","backpress");
                onBackPressed();
            }
        });
        bundle = getIntent().getExtras();
        // Kept in a field because getParams is called later, when Volley builds the request body,
        // not during onCreate.
        orderIdText = bundle.getString("orderId");
        orderId.setText("Order ID : "+bundle.getString("orderId"));
        dateTime.setText("Date & time : "+bundle.getString("dateTime"));
        deliveryStatus.setText("Delivery Status : "+bundle.getString("deliveryStatus"));
        // The checks read the displayed text, prefix included, and are independent, so the last
        // matching one sets the colour; a status matching none keeps the layout's colour.
        if(deliveryStatus.getText().toString().contains("Active")){
            deliveryStatus.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        if(deliveryStatus.getText().toString().contains("Delivered")){
            deliveryStatus.setTextColor(getResources().getColor(R.color.colorGreen));
        }
        if(deliveryStatus.getText().toString().contains("Cancelled")){
            deliveryStatus.setTextColor(getResources().getColor(R.color.colorRed));
        }
        totalAmount.setText("Total Amount : "+bundle.getString("totalAmount"));

        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // The list is empty here; rows appear only after the response listener adds to it and
        // calls notifyDataSetChanged.
        mAdapter = new OrderHistoryDisplayAdapter(this,list);
        recyclerView.setAdapter(mAdapter);

        // When offline no request is made and no dialog is shown, only the snackbar.
        if (isOnline()) {
            getOrderHistoryProduct();
        }
        else
            Snackbar.make(findViewById(R.id.container),"No Internet",Snackbar.LENGTH_SHORT).show();
    }

    private void initViews() {
        list = new ArrayList<>();
        recyclerView = findViewById(R.id.historyProductRecyclerView);
        orderId = findViewById(R.id.orderId);
        dateTime = findViewById(R.id.dateTime);
        deliveryStatus = findViewById(R.id.status);
        totalAmount = findViewById(R.id.totalAmount);
    }

    public void getOrderHistoryProduct(){

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Please wait");
        dialog.setMessage("preparing..");
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.ORDER_HISTORY_PRODUCT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        Log.e("response",response);
                        try
                        {
                            // A body that is not an array, or an element missing a key, shows the
                            // lines read so far and a message.
                            JSONArray array = new JSONArray(response);
                            // Every element must hold the string keys name, quantity, price and
                            // productId; the picture argument of Order is left as an empty string.
                            for(int i = 0; i <array.length();i++)
                            {
                                JSONObject object = array.getJSONObject(i);
                                String name = object.getString("name");
                                String qty = object.getString("quantity");
                                String price = object.getString("price");
                                String productId = object.getString("productId");
                                // Argument order is name, productId, quantity, price, picture, the
                                // same order ProductDisplayActivity uses when adding to the cart.
                                Order order = new Order(name,productId,qty,price,"");
                                list.add(order);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            mAdapter.notifyDataSetChanged();
                            Snackbar.make(findViewById(R.id.container),"Something went wrong!",Snackbar.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Snackbar.make(findViewById(R.id.container),"Something went wrong!",Snackbar.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Falls back to an empty user id when no "id" has been stored in the "user"
                // preferences.
                params.put("userId",user.getString("id",""));
                params.put("orderId",orderIdText);
                return params;
            }
        };


        // A new queue is created on each call; onDestroy stops the most recent one so it stops
        // dispatching after the screen is gone.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);


    }

    /**
     * Counts a network that is still connecting as online; requireNonNull throws if the
     * connectivity service is unavailable.
     */
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = Objects.requireNonNull(cm).getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
