/*
 * Lists products in product_layout rows with a name, a picture and a "Rs." price, which dealers
 * see only once approved. The cart button inserts a one-unit Order built from the local product
 * table unless its id is already in the cart. It then raises the "count" preference and sets the
 * badge text on both MainActivity and ProductDisplayActivity. Tapping a row opens
 * ProductDisplayActivity with the product's fields as extras.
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

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Product> products;
    /**
     * The "user" preferences, reread on each bind; they decide price visibility and hold the cart
     * "count".
     */
    SharedPreferences user;

    public ProductAdapter(Context context, ArrayList<Product> products) {
        this.context = context;
        this.products = products;
    }

    @NonNull
    @Override
    public ProductAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.product_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ProductAdapter.ViewHolder holder, int position) {
        // The font is loaded from assets on every bind and applied only to the name.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "CaviarDreams.ttf");
        holder.name.setTypeface(typeface);
        user = context.getSharedPreferences("user",Context.MODE_PRIVATE);

        final Product product = products.get(position);

        holder.name.setText(product.getName());

        // Dealers only see prices once approved by an admin
        if(user.getString("userType","").matches("dealer")){
            // matches tests the whole string as a pattern, so only exactly "dealer" and exactly
            // "1" take these branches. Other user types leave the price visibility as it is.
            if(user.getString("approveByAdmin","").matches("1")){
                holder.price.setVisibility(View.VISIBLE);
            }
            else {
                holder.price.setVisibility(View.INVISIBLE);
            }
        }

        // The text is set even when the price is hidden.
        holder.price.setText("Rs." + product.getO_p());

        // Spaces are removed from the URL, and null or empty pictures load nothing.
        if (product.getPic() != null && !product.getPic().matches("")) {
            Picasso.get().load(product.getPic().replace(" ", ""))
                    .error(R.drawable.no_image).into(holder.image);
        }
        holder.placeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // p is used without a null check, so the product must be in the local table before
                // its button is tapped.
                Product p = AppDatabase.getAppDatabase(context).productDAO().getProduct(product.getProductid());
                ArrayList<Order> ordersList = (ArrayList<Order>) AppDatabase.getAppDatabase(context).orderDAO().getAllOrder();

                // count is the number of cart rows with this product id. Any match blocks a
                // duplicate insert.
                int count =0;
                for (int j=0; j<ordersList.size();j++){
                    if(ordersList.get(j).getProductId().equals(p.getProductid())){
                        count++;
                    }
                }

                if(count>0){
                    Toast.makeText(context,"Already in Cart",Toast.LENGTH_SHORT).show();
                }else{
                    // The new row has quantity "1" and takes its name, id, price and picture from
                    // the stored product.
                    Order order = new Order(p.getName(), p.getProductid(),"1",p.getO_p(),p.getPic());

                    AppDatabase.getAppDatabase(context).orderDAO().insertData(order);

                    Toast.makeText(context,"Added",Toast.LENGTH_SHORT).show();

                    // The count is stored as a string, and a missing count starts at "0". For
                    // example, "4" becomes 5, which is passed to both screens' setText and saved.
                    int cartCount=Integer.parseInt(user.getString("count", "0"))+1;

                    MainActivity.setText(String.valueOf(cartCount));
                    ProductDisplayActivity.setText(String.valueOf(cartCount));

                    user.edit().putString("count",String.valueOf(cartCount)).apply();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras come from the bound product, not from the database copy read by the
                // cart button.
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
        // The row count follows products as given to the constructor.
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
     * Puts fragment into the container of the hosting MainActivity and sets nav_index to 11,
     * leaving the title unchanged. commitAllowingStateLoss allows the commit after state has been
     * saved, in which case the change is not restored.
     */
    public void updateFragment(Fragment fragment) {
        MainActivity.nav_index = 11;

        FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
