/*
 * Lists past orders from orderHistories in order_history_layout rows. Each row is labelled with
 * the order id, date and time, and total, and shows a delivery status coloured by keyword. Tapping
 * a row opens OrderHistoryDisplayActivity with those four values as extras.
 */
package com.lansalio.printx.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansalio.printx.R;
import com.lansalio.printx.activities.OrderHistoryDisplayActivity;
import com.lansalio.printx.models.OrderHistory;

import java.util.ArrayList;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder> {
    private Context context;
    /**
     * The caller's list, read by index on bind and sized by getItemCount.
     */
    private ArrayList<OrderHistory> orderHistories;

    public OrderHistoryAdapter(Context context, ArrayList<OrderHistory> orderHistories) {
        this.context = context;
        this.orderHistories = orderHistories;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without attaching, since RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.order_history_layout, viewGroup, false);
        return new ViewHolder(view);


    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        final OrderHistory orderHistory = orderHistories.get(i);
        // Fixed English labels are prepended, and a null field prints as "null" through string
        // concatenation.
        viewHolder.orderId.setText("Order ID : " + orderHistory.getOrderId());
        viewHolder.dateTime.setText("Date & time : " + orderHistory.getDateTime());
        viewHolder.totalAmount.setText("Total Amount : " + orderHistory.getTotalAmount());

        // The status is shown as given, without a label; its colour is chosen below.
        viewHolder.deliveryStatus.setText(orderHistory.getDeliveryStatus());
        // getDeliveryStatus must not be null. A status with none of the keywords keeps the row's
        // plain text colour, not the one a recycled row had. These are substring checks run in
        // sequence, so a status containing several keywords takes the last match: Cancelled over
        // Delivered over Active.
        viewHolder.deliveryStatus.setTextColor(viewHolder.orderId.getTextColors());
        if(orderHistory.getDeliveryStatus().contains("Active")){
            viewHolder.deliveryStatus.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }
        if(orderHistory.getDeliveryStatus().contains("Delivered")){
            viewHolder.deliveryStatus.setTextColor(context.getResources().getColor(R.color.colorGreen));
        }
        if(orderHistory.getDeliveryStatus().contains("Cancelled")){
            viewHolder.deliveryStatus.setTextColor(context.getResources().getColor(R.color.colorRed));
        }
        // The extras carry the raw values without the labels added above, under the keys orderId,
        // dateTime, totalAmount and deliveryStatus.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OrderHistoryDisplayActivity.class);
                intent.putExtra("orderId", orderHistory.getOrderId());
                intent.putExtra("dateTime", orderHistory.getDateTime());
                intent.putExtra("totalAmount", orderHistory.getTotalAmount());
                intent.putExtra("deliveryStatus", orderHistory.getDeliveryStatus());
                context.startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        // One row per history entry.
        return orderHistories.size();
    }

    /**
     * Holds the four text views, looked up once per row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView orderId, dateTime, totalAmount, deliveryStatus;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            orderId=itemView.findViewById(R.id.orderId);
            dateTime=itemView.findViewById(R.id.dateTime);
            deliveryStatus=itemView.findViewById(R.id.deliveryStatus);
            totalAmount=itemView.findViewById(R.id.totalAmount);
        }
    }

}
