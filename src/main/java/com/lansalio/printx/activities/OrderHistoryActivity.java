/*
 * Binds an empty list to OrderHistoryAdapter first, then posts the stored user id to the history
 * endpoint and appends one OrderHistory per element of the returned JSON array, refreshing the
 * adapter once at the end. A network error shows a Snackbar; a body that is not a JSON array, or
 * an element missing one of the four keys, is only logged.
 */
package com.lansalio.printx.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lansalio.printx.R;
import com.lansalio.printx.adapters.OrderHistoryAdapter;
import com.lansalio.printx.models.Constants;
import com.lansalio.printx.models.OrderHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the signed-in user's orders as the server keeps them. A tap opens OrderHistoryDisplayActivity.
 */
public class OrderHistoryActivity extends AppCompatActivity {

    ImageView back;
    RecyclerView recyclerView;
    OrderHistoryAdapter mAdapter;
    /**
     * Created with the field and shared by reference with the adapter, so the callback fills this
     * same list and only has to notify.
     */
    ArrayList<OrderHistory> list = new ArrayList<>();
    SharedPreferences user;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        user = getSharedPreferences("user", MODE_PRIVATE);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.historyRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new OrderHistoryAdapter(this, list);
        recyclerView.setAdapter(mAdapter);
        getOrderHistory();
    }

    private void getOrderHistory() {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.ORDER_HISTORY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // getString turns numbers into text; a missing key throws, leaving that
                        // element and the rest unread and the adapter not refreshed.
                        list.add(new OrderHistory(object.getString("orderId"), object.getString("dateTime"),
                                object.getString("totalAmount"), object.getString("deliveryStatus")));
                    }
                    // One refresh after the loop rather than one per item.
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The Snackbar attaches to the view with id container, which the layout must
                // provide.
                Snackbar.make(findViewById(R.id.container), "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // With no stored id the parameter is still sent, as an empty string.
                params.put("userId", user.getString("id", ""));
                return params;
            }
        };
        // onCreate calls this once, so there is a single queue for onDestroy to stop.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }
}
