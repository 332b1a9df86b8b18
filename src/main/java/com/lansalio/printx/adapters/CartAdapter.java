/*
 * Shows the cart rows held in orders and lets the user step each row's quantity with plus and
 * minus buttons. Quantities live in the local database through orderDAO. Each bind and each click
 * reads them from there, and a click writes the new value back before the row price and the
 * OrderActivity total are recomputed as stored quantity times unit price. A row whose quantity
 * falls below one is deleted from the database and from orders. The empty or filled layout is then
 * shown to match, and the "count" preference and the MainActivity badge are set to the remaining
 * row count.
 */
package com.lansalio.printx.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansalio.printx.MainActivity;
import com.lansalio.printx.R;
import com.lansalio.printx.activities.OrderActivity;
import com.lansalio.printx.database.AppDatabase;
import com.lansalio.printx.models.Order;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {

    /**
     * Must be an OrderActivity, because onBindViewHolder casts it to look up the total and the two
     * layouts.
     */
    private Context context;
    /**
     * The same list object the caller passed in, so removals made by minus clicks are visible to
     * the caller too.
     */
    private ArrayList<Order> orders;
    /**
     * The "user" preferences, fetched again on each bind and used by minus clicks to store the row
     * count under "count".
     */
    SharedPreferences user;
    /**
     * Looked up again on every bind, so a minus click toggles whichever pair was fetched last.
     */
    RelativeLayout emptyLayout, fillLayout;

    public CartAdapter(Context context, ArrayList<Order> orders) {
        this.context = context;
        this.orders = orders;

    }

    @NonNull
    @Override
    public CartAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.cart_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CartAdapter.ViewHolder holder, int position) {

        final Order order = orders.get(position);

        // The cast needs the adapter to be hosted by an OrderActivity; any other context throws
        // ClassCastException here, outside the try below.
        emptyLayout =  ((OrderActivity) context).findViewById(R.id.emptyLayout);
        fillLayout =  ((OrderActivity) context).findViewById(R.id.fillLayout);

        // The font is loaded from assets on every bind and applied only to the title.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "CaviarDreams.ttf");
        holder.title.setTypeface(typeface);

        // Any exception below, such as a non-numeric price or quantity, is printed and ends the
        // bind. The later steps, including setting the click listeners, are then skipped for that
        // row.
        try{
            user = context.getSharedPreferences("user",Context.MODE_PRIVATE);
            // Null or empty image strings load nothing. Spaces are percent-encoded for the URL,
            // and the bitmap is scaled to 100 by 100.
            if(order.getImage() !=null && !order.getImage().matches("")){
                Picasso.get().load(order.getImage().replace(" ", "%20"))
                        .resize(100,
                                100)
                        .error(R.drawable.no_image).into(holder.imageView);
            }
            holder.title.setText(String.valueOf(order.getName()));
            // The quantity is read from the database rather than from the Order, because the clicks
            // below update only the database; a row bound again so shows the stepped quantity.
            String storedQuantity = AppDatabase.getAppDatabase(context).orderDAO().selectQuantity(order.getProductId());
            holder.quantity.setText(storedQuantity);
            // The row price is unit price times stored quantity; for example, price "12.5" with
            // quantity "3" gives 37.5.
            holder.price.setText(String.valueOf(Float.parseFloat(order.getPrice()) * Integer.parseInt(storedQuantity)));

            TextView total = ((OrderActivity) context).findViewById(R.id.total);
            // Every bind sums all rows again, using quantities read from the database rather than
            // from the Order objects, so this reflects the clicks too.
            float sum=0;
            for (int j=0 ; j<orders.size();j++){
                sum+=Integer.parseInt(AppDatabase.getAppDatabase(context).orderDAO().selectQuantity(orders.get(j).getProductId()))*Float.parseFloat(orders.get(j).getPrice());
            }
            total.setText(String.valueOf(sum));

            // Plus reads the current stored quantity, adds one and writes it back, then refreshes
            // the row price and the total. For example, a stored "2" becomes "3" and the row shows
            // 3 times the price.
            holder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String quantity= AppDatabase.getAppDatabase(context).orderDAO().selectQuantity(order.getProductId());

                    int newQuantity = Integer.parseInt(quantity) + 1;

                    holder.quantity.setText(String.valueOf(newQuantity));

                    AppDatabase.getAppDatabase(context).orderDAO()
                            .updateQuantity(order.getProductId(),String.valueOf(newQuantity));
                    float price =newQuantity* Float.parseFloat(order.getPrice());
                    holder.price.setText(String.valueOf(price));

                    float sum2=0;
                    for (int j=0 ; j<orders.size();j++){
                        sum2+=Integer.parseInt(AppDatabase.getAppDatabase(context).orderDAO().selectQuantity(orders.get(j).getProductId()))*Float.parseFloat(orders.get(j).getPrice());
                    }
                    total.setText(String.valueOf(sum2));


                }
            });

            holder.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Minus starts from the stored quantity. A null result skips the whole block
                    // below, leaving only the count update.
                    String quantity= AppDatabase.getAppDatabase(context).orderDAO().selectQuantity(order.getProductId());

                    if(quantity!=null){
                        int newQuantity = Integer.parseInt(quantity) - 1;
                        // Stepping down from 1 gives 0, which removes the row; stepping down from
                        // 3 gives 2, which only updates it.
                        if(newQuantity <1){
                            // Quantity dropped to zero: remove the item from the cart
                            AppDatabase.getAppDatabase(context).orderDAO().deleteDataByProductId(order.getProductId());
                            // The item leaves the list before notifyItemRemoved, so getItemCount
                            // already matches the removal when RecyclerView asks. The position is
                            // taken first: once the removal is notified the holder has none.
                            int position = holder.getAdapterPosition();
                            orders.remove(position);
                            notifyItemRemoved(position);
                            // The rows after the removed one are bound again, so rows that moved
                            // up show their new data.
                            notifyItemRangeChanged(position,orders.size());

                            float sum2=0;
                            for (int j=0 ; j<orders.size();j++){
                                sum2+=Integer.parseInt(AppDatabase.getAppDatabase(context).orderDAO().selectQuantity(orders.get(j).getProductId()))*Float.parseFloat(orders.get(j).getPrice());
                            }
                            total.setText(String.valueOf(sum2));

                        }else {

                            holder.quantity.setText(String.valueOf(newQuantity));

                            AppDatabase.getAppDatabase(context).orderDAO()
                                    .updateQuantity(order.getProductId(),String.valueOf(newQuantity));
                            float price =newQuantity* Float.parseFloat(order.getPrice());
                            holder.price.setText(String.valueOf(price));

                            float sum3=0;
                            for (int j=0 ; j<orders.size();j++){
                                sum3+=Integer.parseInt(AppDatabase.getAppDatabase(context).orderDAO().selectQuantity(orders.get(j).getProductId())) * Float.parseFloat(orders.get(j).getPrice());
                            }
                            total.setText(String.valueOf(sum3));
                        }

                        // Shows the filled layout while rows remain and the empty layout once the
                        // last one is gone.
                        if (orders.size() > 0) {
                            fillLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.INVISIBLE);
                        }else {
                            fillLayout.setVisibility(View.INVISIBLE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Stores the list size as a string. "0" clears the MainActivity badge text,
                    // and any other value is shown as it is. This runs on every minus click,
                    // including when the quantity was null.
                    user.edit().putString("count",String.valueOf(orders.size())).apply();
                    if (user.getString("count","0").equals("0")) {
                        MainActivity.setText("");
                    }else
                        MainActivity.setText(user.getString("count",""));

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Counts the in-memory list, which minus clicks shrink; a database deletion alone does not
     * change it.
     */
    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Caches the row views from cart_layout, so binding does not repeat the lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title,quantity,price,unit;
        ImageView imageView;
        ImageView minus, plus;

        private ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            quantity = itemView.findViewById(R.id.quantity);
            price = itemView.findViewById(R.id.price);
            imageView = itemView.findViewById(R.id.image);
            minus = itemView.findViewById(R.id.cart_minus_img);
            plus = itemView.findViewById(R.id.cart_plus_img);
        }
    }


}
