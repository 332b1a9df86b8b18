/*
 * Immutable holder for one past order: four strings set once by the constructor and read back
 * through getters, with date and amount kept as text, not parsed.
 */
package com.lansalio.printx.models;

/**
 * One past order as getOrderHistory.php lists it.
 */
public class OrderHistory {

    private String orderId, dateTime, totalAmount, deliveryStatus;

    public OrderHistory(String orderId, String dateTime, String totalAmount, String deliveryStatus) {
        this.orderId = orderId;
        this.dateTime = dateTime;
        this.totalAmount = totalAmount;
        this.deliveryStatus = deliveryStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }
}
