/*
 * Lists the products whose category and sub-category match the values saved in the "user"
 * preferences. The rows are read from the app's local database in onCreate, before the list is
 * bound to the recycler view, so the screen shows a fixed snapshot that is not refreshed while it
 * stays open.
 */
package com.lansalio.printx.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lansalio.printx.R;
import com.lansalio.printx.adapters.ProductAdapter;
import com.lansalio.printx.database.AppDatabase;
import com.lansalio.printx.models.Product;

import java.util.ArrayList;

public class ProductActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    private ArrayList<Product> list = new ArrayList<>();
    RecyclerView.Adapter mAdapter;
    String category, sub_category;
    SharedPreferences user;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        user = getSharedPreferences("user", MODE_PRIVATE);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Back","backpress");
                onBackPressed();
            }
        });

        // Missing keys yield empty strings, which are passed to the query unchanged.
        category = user.getString("category","");
        sub_category = user.getString("sub_category","");
        // The cast requires the DAO result to be an ArrayList.
        list = (ArrayList<Product>) AppDatabase.getAppDatabase(this).productDAO().getProductByCategory(category, sub_category);

        recyclerView = findViewById(R.id.productRecyclerView);
        recyclerView.setHasFixedSize(true);
        // A grid with a span count of 1 lays out one product per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mAdapter = new ProductAdapter(this, list);
        recyclerView.setAdapter(mAdapter);

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
