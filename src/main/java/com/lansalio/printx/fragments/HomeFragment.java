/*
 * Builds the home screen from locally stored data. An auto-flipping banner carousel gets its image
 * URLs from a JSON array saved under "banner" in the "user" preferences. A list shows the special
 * products read from the local database. Tapping the search text opens SearchActivity, and tapping
 * the category text swaps CategoryFragment into the activity's container. All database reads run
 * synchronously inside onCreateView. Banner images are appended to the flipper after it has
 * already started flipping.
 */
package com.lansalio.printx.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.lansalio.printx.MainActivity;
import com.lansalio.printx.R;
import com.lansalio.printx.activities.SearchActivity;
import com.lansalio.printx.adapters.HomeProductAdapter;
import com.lansalio.printx.database.AppDatabase;
import com.lansalio.printx.models.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;

public class HomeFragment extends Fragment {

    /**
     * editsearch is a TextView used only as a tap target that opens the search screen; it is not
     * an input field.
     */
    TextView editsearch, category;
    String[] imageString;
    HomeProductAdapter mAdapter;
    ViewFlipper viewFlipper;
    RecyclerView recyclerView;
    private ArrayList<Product> list = new ArrayList<>();
    ArrayList<Product> list1 = new ArrayList<>();
    ArrayList<Product> specialList = new ArrayList<>();
    ImageView imageView1, imageView2, imageView3;
    RequestQueue requestQueue;
    SharedPreferences user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        user = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        viewFlipper = view.findViewById(R.id.viewFlipper);
        viewFlipper.setAutoStart(true);
        viewFlipper.setFocusable(true);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
        // Each banner stays for 5000 ms before the fade-in animation brings in the next one.
        viewFlipper.setFlipInterval(5000);
        viewFlipper.startFlipping();

        specialList = (ArrayList<Product>) AppDatabase.getAppDatabase(getContext()).productDAO().getSpecialProduct();
        list1 = (ArrayList<Product>) AppDatabase.getAppDatabase(getContext()).productDAO().getSpecialProduct();

        list = (ArrayList<Product>) AppDatabase.getAppDatabase(getContext()).productDAO().getAllData();


        editsearch = view.findViewById(R.id.search);
        editsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        recyclerView = view.findViewById(R.id.homeRecyclerView);
        recyclerView.setHasFixedSize(false);
        // A span count of 1 makes the grid a single-column vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        // Only specialList is handed to the adapter, so the home list shows special products.
        mAdapter = new HomeProductAdapter(getContext(), specialList);
        recyclerView.setAdapter(mAdapter);

        // Must run after viewFlipper is configured, because it adds image views into it.
        getAllBanner();
        category = view.findViewById(R.id.category);
        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nav index and title are set before the transaction, so they change even
                // though the replacement is committed asynchronously.
                MainActivity.nav_index = 1;
                ((MainActivity) getActivity()).getSupportActionBar().setTitle("CATEGORY");
                updateFragment(new CategoryFragment());
            }
        });
        return view;
    }

    public void updateFragment(Fragment fragment) {
        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        // commitAllowingStateLoss lets the swap happen even after the activity saved its state, at
        // the cost that it may be lost if the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * If the stored text is not a valid JSON array, the JSONArray constructor throws and the catch
     * leaves the flipper with no banner images.
     */
    private void getAllBanner() {
        JSONArray object;
        try {

            object = new JSONArray(user.getString("banner", ""));
            Log.e("bannerHome", object.toString());

            imageString = new String[object.length()];
            for (int i = 0; i < object.length(); i++) {
                // getString(i) converts each array element to its string form, so non-string
                // entries are accepted as text.
                imageString[i] = object.getString(i);
                ImageView imageView = new ImageView(getContext());

                // MATCH_PARENT makes each banner fill the flipper.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                viewFlipper.addView(imageView);
                // Spaces are encoded so the URL is valid, for example "img 1.jpg" becomes
                // "img%201.jpg". Picasso loads the image asynchronously, resizes it to 1000 by 400
                // pixels and shows no_image if loading fails.
                Picasso.get()
                        .load(imageString[i].replace(" ", "%20"))
                        .resize(1000, 400)
                        .error(R.drawable.no_image)
                        .into(imageView);
            }
        } catch (Exception e) {
            // An exception partway through ends the loop, but banners already added stay in the
            // flipper.
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when there is an active network that is connected or connecting; no active
     * network gives null and so false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = Objects.requireNonNull(cm).getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
