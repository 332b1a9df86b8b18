/*
 * Shows product categories from the local database as the groups of an expandable list, with each
 * category's subcategories as its children. Tapping a child saves the category and subcategory
 * under "category" and "sub_category" in the "user" preferences and starts ProductActivity.
 * updateFragment saves the same pair but swaps a given fragment into the host activity's container
 * instead. It also sets the action bar title.
 */
package com.lansalio.printx.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.lansalio.printx.MainActivity;
import com.lansalio.printx.R;
import com.lansalio.printx.activities.ProductActivity;
import com.lansalio.printx.adapters.ExpandableListAdapter;
import com.lansalio.printx.database.AppDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class CategoryFragment extends Fragment {
    /**
     * Category names in the order the DAO returns them; a group position from the list view
     * indexes straight into this list.
     */
    List<String> listDataHeader;
    /**
     * Maps each category name to its subcategory list; categories with no subcategories get no
     * entry.
     */
    HashMap<String, List<String>> listDataChild;
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    SharedPreferences user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        // The same "user" preferences object is written by both startMethod and updateFragment.
        user = Objects.requireNonNull(getActivity()).getSharedPreferences("user", Context.MODE_PRIVATE);
        expListView = view.findViewById(R.id.category);
        // Must run before the adapter is built, because the adapter is handed these two
        // collections.
        prepareListData();
        listAdapter = new ExpandableListAdapter(getContext(), listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Resolves the tapped child by taking the group's header name, looking up its list
                // in the map, then indexing it by childPosition.
                startMethod(getContext(), listDataHeader.get(groupPosition),
                        listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition));


                // Returning false reports the click as not consumed.
                return false;
            }
        });
        return view;
    }

    /*
     * Preparing the list data
     */
    public void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        // The cast requires the DAO to return an ArrayList instance; any other List type would
        // throw ClassCastException here.
        ArrayList<String> category = (ArrayList<String>) AppDatabase.getAppDatabase(getContext()).productDAO().getAllCategory();
        listDataHeader.addAll(category);
        for (int i = 0; i < category.size(); i++) {
            ArrayList<String> subCategory = (ArrayList<String>) AppDatabase.getAppDatabase(getContext()).productDAO().getAllSubCategory(category.get(i));
            // Only non-empty subcategory lists are stored, keyed by the header at the same index.
            if (subCategory.size() > 0) {
                listDataChild.put(listDataHeader.get(i), subCategory); // Header, Child data
            }
        }
    }

    public void startMethod(Context context, String category, String subCategory) {
        SharedPreferences.Editor edit = user.edit();
        edit.putString("category", category);
        edit.putString("sub_category", subCategory);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        edit.apply();
        Intent intent = new Intent(context, ProductActivity.class);
        startActivity(intent);
    }

    /**
     * Replaces whatever is in R.id.container with the given fragment after saving the selection,
     * then sets the title and stores 10 in the static MainActivity.nav_index.
     */
    public void updateFragment(Fragment fragment, String category, String subCategory) {
        SharedPreferences.Editor edit = user.edit();
        edit.putString("category", category);
        edit.putString("sub_category", subCategory);
        edit.apply();
        FragmentManager mFragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("PRODUCTS");
        MainActivity.nav_index = 10;
    }
}
