/*
 * Reads all stored cart lines synchronously in onCreate, picks between the list layout and the
 * empty layout by whether any line exists, and hands that same list to CartAdapter. The choice of
 * layout is made once, here. Placing the order is handed to BottomSheetPostOrder, shown over this
 * screen under the tag postOrder.
 */
package com.lansalio.printx.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansalio.printx.R;
import com.lansalio.printx.adapters.CartAdapter;
import com.lansalio.printx.database.AppDatabase;
import com.lansalio.printx.models.BottomSheetPostOrder;
import com.lansalio.printx.models.Order;

import java.util.ArrayList;

/**
 * The cart: the stored orders, kept by CartAdapter, with the total and the sheet that places the order.
 */
public class OrderActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    RelativeLayout emptyLayout, fillLayout;
    TextView total;
    Button placeOrder;
    ArrayList<Order> list;
    CartAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        emptyLayout = findViewById(R.id.emptyLayout);
        fillLayout = findViewById(R.id.fillLayout);
        total = findViewById(R.id.total);
        recyclerView = findViewById(R.id.cartRecyclerView);
        placeOrder = findViewById(R.id.placeOrder);

        // The cast needs the DAO to return an ArrayList, otherwise it throws ClassCastException.
        list = (ArrayList<Order>) AppDatabase.getAppDatabase(this).orderDAO().getAllOrder();
        // An empty cart shows only the empty layout; INVISIBLE hides the other one but keeps its
        // space.
        if (list.size() > 0) {
            fillLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
        } else {
            fillLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CartAdapter(this, list);
        recyclerView.setAdapter(mAdapter);

        placeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottomSheetPostOrder().show(getSupportFragmentManager(), "postOrder");
            }
        });
    }
}
