/*
 * Startup runs as a chain of callbacks on one Volley queue: onCreate starts getAllProduct, whose
 * success and error handlers both call getBanner, whose handlers both call showHome, so home
 * appears once both requests have answered or failed. A network error at either step leaves what
 * was stored before. The menu either swaps the fragment in the container or opens another
 * activity, and nav_index records the section so that back finishes the activity only from home.
 * The badge is a static TextView, so other classes call setText without an instance, but only
 * after onCreate has bound it.
 */
package com.lansalio.printx;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lansalio.printx.activities.LoginActivity;
import com.lansalio.printx.activities.OrderActivity;
import com.lansalio.printx.activities.OrderHistoryActivity;
import com.lansalio.printx.activities.ProfileActivity;
import com.lansalio.printx.database.AppDatabase;
import com.lansalio.printx.database.ProductDAO;
import com.lansalio.printx.fragments.CategoryFragment;
import com.lansalio.printx.fragments.HomeFragment;
import com.lansalio.printx.models.Constants;
import com.lansalio.printx.models.Product;
import com.lansalio.printx.models.ProductImages;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The launcher. Without a signed-in user it hands over to LoginActivity; otherwise it loads the catalogue and
 * the banners from the server into the local database and preferences, then shows HomeFragment. nav_index is 0
 * on the home section, so back from any other section returns home.
 */
public class MainActivity extends AppCompatActivity {

    public static int nav_index = 0;
    /**
     * Static, so it holds the view of the most recently created MainActivity; it stays null until
     * onCreate binds it.
     */
    static TextView cartCount;
    SharedPreferences user;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getSharedPreferences("user", MODE_PRIVATE);
        // An absent or empty id means no signed-in user; returning before setContentView leaves
        // the other fields unset, which is why onDestroy checks requestQueue for null.
        if (user.getString("id", "").matches("")) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        cartCount = findViewById(R.id.count);
        // A count of "0", or no count at all through the default, leaves the badge blank rather
        // than showing 0; a stored "3" shows 3.
        if (user.getString("count", "0").equals("0")) {
            setText("");
        } else {
            setText(user.getString("count", ""));
        }
        findViewById(R.id.imageOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, OrderActivity.class));
            }
        });
        requestQueue = Volley.newRequestQueue(this);
        getAllProduct();
    }

    /**
     * Replaces the stored products and their images with the server's, then fetches the banners.
     */
    private void getAllProduct() {
        requestQueue.add(new StringRequest(Request.Method.GET, Constants.GET_ALL_PRODUCT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Gson fills images from the JSON even though the table ignores that field, so
                    // the URLs are flattened into ProductImages rows here.
                    Product[] products = new Gson().fromJson(response, Product[].class);
                    ArrayList<ProductImages> images = new ArrayList<>();
                    for (Product product : products) {
                        // Products without an images list add no rows; a product with 3 URLs adds
                        // 3 rows keyed by its productid.
                        if (product.getImages() != null) {
                            for (String image : product.getImages()) {
                                images.add(new ProductImages(product.getProductid(), image));
                            }
                        }
                    }
                    ProductDAO productDAO = AppDatabase.getAppDatabase(MainActivity.this).productDAO();
                    // Both tables are emptied first so products removed on the server vanish
                    // locally and re-inserting an existing productid cannot hit the primary key.
                    productDAO.deleteProducts();
                    productDAO.deleteImages();
                    productDAO.insertProducts(Arrays.asList(products));
                    productDAO.insertImages(images);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the banners still load when parsing or storing the catalogue
                // threw.
                getBanner();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getBanner();
            }
        }));
    }

    /**
     * Keeps the banner URLs, a JSON array, in the "banner" preference that HomeFragment reads.
     */
    private void getBanner() {
        requestQueue.add(new StringRequest(Request.Method.GET, Constants.GET_BANNER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // apply writes to disk later but updates the in-memory preferences at once, so the
                // HomeFragment shown next already reads the new value.
                user.edit().putString("banner", response).apply();
                showHome();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showHome();
            }
        }));
    }

    /**
     * Shared by startup and back; resetting nav_index here means the next back press finishes the
     * activity.
     */
    private void showHome() {
        nav_index = 0;
        getSupportActionBar().setTitle("HOME");
        updateFragment(new HomeFragment());
    }

    public void updateFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        // Allowing state loss lets the swap run from a network callback that lands after the
        // activity state was saved, where commit would throw.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Sets the cart badge of the main screen.
     */
    public static void setText(String s) {
        cartCount.setText(s);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the category item replaces the fragment and moves nav_index; cart, history and
        // profile start other activities and leave the section as it was.
        switch (item.getItemId()) {
            case R.id.menu_category:
                nav_index = 1;
                getSupportActionBar().setTitle("CATEGORY");
                updateFragment(new CategoryFragment());
                return true;
            case R.id.menu_cart:
                startActivity(new Intent(this, OrderActivity.class));
                return true;
            case R.id.menu_order_history:
                startActivity(new Intent(this, OrderHistoryActivity.class));
                return true;
            case R.id.menu_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate sent the user to sign-in and returned early.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void onBackPressed() {
        if (nav_index != 0) {
            showHome();
        } else {
            super.onBackPressed();
        }
    }
}
