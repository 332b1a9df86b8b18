/*
 * Lists products on the home screen in product_layout rows, each showing a name, a "Rs." price and
 * a picture. The cart button reads the product back from the database by id. Unless a cart row
 * with that id already exists, it inserts a one-unit Order and raises the "count" preference and
 * the MainActivity badge. Tapping a row opens ProductDisplayActivity with the product's fields as
 * extras, and setFilter swaps in a new list to display.
 */
package com.lansalio.printx.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansalio.printx.MainActivity;
import com.lansalio.printx.R;
import com.lansalio.printx.activities.ProductDisplayActivity;
import com.lansalio.printx.database.AppDatabase;
import com.lansalio.printx.models.Order;
import com.lansalio.printx.models.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HomeProductAdapter extends RecyclerView.Adapter<HomeProductAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Product> products;
    private ArrayList<Product> mFilteredList;
    /**
     * The "user" preferences, reread on each bind; the cart button reads and writes "count" here.
     */
    SharedPreferences user;

    public HomeProductAdapter(Context context, ArrayList<Product> products) {
        this.context = context;
        this.products = products;
        mFilteredList = new ArrayList<>();
        mFilteredList.addAll(products);
    }

    @NonNull
    @Override
    public HomeProductAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.product_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HomeProductAdapter.ViewHolder holder, int position) {
        // The font is loaded from assets on every bind and applied only to the name.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "CaviarDreams.ttf");
        holder.name.setTypeface(typeface);
        user = context.getSharedPreferences("user",Context.MODE_PRIVATE);

        final Product product = products.get(position);

        holder.name.setText(product.getName());
        // getO_p is shown unchanged after the "Rs." prefix.
        holder.price.setText("Rs." +product.getO_p());

        // Spaces are removed from the picture URL, not encoded, and null or empty values load
        // nothing.
        if (product.getPic() != null && !product.getPic().matches("")) {
            Picasso.get().load(product.getPic().replace(" ", ""))
                    .error(R.drawable.no_image).into(holder.image);
        }


        holder.placeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // p comes from the local product table and is used without a null check, so the
                // product must be stored there before its button is tapped.
                Product p = AppDatabase.getAppDatabase(context).productDAO().getProduct(product.getProductid());
                // The cast requires the DAO result to be an ArrayList.
                ArrayList<Order> ordersList = (ArrayList<Order>) AppDatabase.getAppDatabase(context).orderDAO().getAllOrder();

                // count is the number of cart rows with the same product id. Any match blocks a
                // second insert, so each product appears in the cart at most once.
                int count =0;
                for (int j=0; j<ordersList.size();j++){
                    if(ordersList.get(j).getProductId().equals(p.getProductid())){
                        count++;
                    }
                }

                if(count>0){
                    Toast.makeText(context,"Already in Cart",Toast.LENGTH_SHORT).show();
                }else{
                    // The new cart row has quantity "1" and takes its name, id, price and picture
                    // from the stored product.
                    Order order = new Order(p.getName(), p.getProductid(),"1",p.getO_p(),p.getPic());

                    AppDatabase.getAppDatabase(context).orderDAO().insertData(order);

                    Toast.makeText(context,"Added",Toast.LENGTH_SHORT).show();

                    // The count is kept as a string, and a missing count starts from "0". For
                    // example, "2" becomes 3, which the badge shows and the preference stores.
                    int cartCount=Integer.parseInt(user.getString("count", "0"))+1;

                    MainActivity.setText(String.valueOf(cartCount));

                    user.edit().putString("count",String.valueOf(cartCount)).apply();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the details screen; every extra is read from the bound product, not from
                // the database copy used by the cart button.
                Intent intent = new Intent(context, ProductDisplayActivity.class);
                intent.putExtra("name", product.getName());
                intent.putExtra("price", product.getO_p());
                intent.putExtra("productId", product.getProductid());
                intent.putExtra("image", product.getPic());
                intent.putExtra("color", product.getColor());
                intent.putExtra("short_descp", product.getShort_description());
                intent.putExtra("long_descp", product.getLong_description());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts products, which setFilter can replace.
        return products.size();
    }

    /**
     * Holds the product_layout views, looked up once per row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name,price, unit, discount;
        ImageView image;
        ImageView placeOrder;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
            placeOrder = itemView.findViewById(R.id.addToCart);
            unit = itemView.findViewById(R.id.unit);
            discount = itemView.findViewById(R.id.discount);
        }
    }

    /**
     * Replaces the fragment in the container of the hosting MainActivity, which the context must
     * be, and sets nav_index to 12 and the action bar title. commitAllowingStateLoss lets the
     * change go through after state has been saved, at the cost of it not being restored.
     */
    public void updateFragment(Fragment fragment) {
        MainActivity.nav_index = 12;
        ((MainActivity)context).getSupportActionBar().setTitle("PRODUCT DETAILS");

        FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }




    /**
     * Shows list in place of the current products and redraws every row. The list must be an
     * ArrayList for the cast, and the adapter then keeps the caller's list.
     */
    public void setFilter(List<Product> list) {

        products = (ArrayList<Product>) list;
        notifyDataSetChanged();
    }
}
