/*
 * Searches the products held in the local database and shows the matches in a single-column list
 * as the query text changes. onCreate loads every product into list and list1 and binds the
 * adapter to specialList. Each text change runs filter over list and hands the result to the
 * adapter's setFilter. Submitting the query adds nothing beyond the SearchView's default
 * behaviour.
 */
package com.lansalio.printx.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import com.android.volley.RequestQueue;
import com.lansalio.printx.R;
import com.lansalio.printx.adapters.HomeProductAdapter;
import com.lansalio.printx.database.AppDatabase;
import com.lansalio.printx.models.Product;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener
{
    ImageView back,imageView2,imageView3;
    HomeProductAdapter mAdapter;
    String[] imageString;
    SearchView editsearch;
    /**
     * The full product set, loaded once. filter always searches this list rather than the previous
     * result, so deleting characters widens the results again.
     */
    private ArrayList<Product> list=new ArrayList<>();
    ArrayList<Product> list1=new ArrayList<>();
    ArrayList<Product> specialList=new ArrayList<>();
    RecyclerView recyclerView;
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The result of getAllData is cast to ArrayList, so it must be one or a ClassCastException
        // is thrown; each of the two lists comes from its own getAllData call.
        list1= (ArrayList<Product>) AppDatabase.getAppDatabase(this).productDAO().getAllData();
        list= (ArrayList<Product>) AppDatabase.getAppDatabase(this).productDAO().getAllData();

        editsearch = findViewById(R.id.search);
        editsearch.setOnQueryTextListener(this);

        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SearchActivity.super.onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.searchRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mAdapter = new HomeProductAdapter(this,specialList);
        recyclerView.setAdapter(mAdapter);

    }



    @Override
    public boolean onQueryTextChange(String newText)
    {
        List<Product> filteredModelList = filter(list, newText);
        mAdapter.setFilter(filteredModelList);
        list1 = (ArrayList<Product>) filteredModelList;
        return true;
    }
    /**
     * Lowercases the query and looks for it as a substring of the name, long description and short
     * description joined together. Example: "Ink" becomes "ink" and matches a product named "Black
     * Ink". Because the three texts are joined without a separator, a match can span the boundary
     * between them.
     */
    private List<Product> filter(List<Product> models, String query)
    {
        query = query.toLowerCase();

        final List<Product> filteredModelList = new ArrayList<>();
        // An empty query clears list1; since "" is contained in every string, the loop below still
        // adds every product.
        if(TextUtils.isEmpty(query))
        {
            list1.clear();
            filteredModelList.clear();
        }

        for (Product model : models)
        {
            final String text = model.getName().toLowerCase()+model.getLong_description().toLowerCase()+model.getShort_description().toLowerCase();
            if (text.contains(query))
            {
                filteredModelList.add(model);
            }
            else
            {
                filteredModelList.addAll(specialList);
            }
        }
        return filteredModelList;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView carry out its default action on submit.
        return false;
    }
}
