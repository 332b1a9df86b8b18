/*
 * Turns each Order in a list held by reference into a row of order_history_product_layout with its
 * name, quantity and price; the list size is the item count, so whoever changes the list must
 * notify the adapter.
 */
package com.lansalio.printx.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansalio.printx.R;
import com.lansalio.printx.models.Order;

import java.util.ArrayList;

/**
 * The product lines of one past order.
 */
public class OrderHistoryDisplayAdapter extends RecyclerView.Adapter<OrderHistoryDisplayAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Order> orders;

    public OrderHistoryDisplayAdapter(Context context, ArrayList<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without attaching, so RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.order_history_product_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Order order = orders.get(i);
        viewHolder.name.setText(order.getName());
        // Strings are shown as given: quantity 2 and price 650 give x 2 and Rs.650, with no space
        // after the prefix.
        viewHolder.quantity.setText("x " + order.getQuantity());
        viewHolder.price.setText("Rs." + order.getPrice());
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name, quantity, price;

        /**
         * The three views are looked up once per inflated row, not on every bind.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            quantity = itemView.findViewById(R.id.quantity);
            price = itemView.findViewById(R.id.price);
        }
    }
}
