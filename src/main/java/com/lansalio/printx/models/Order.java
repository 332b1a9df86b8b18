package com.lansalio.printx.models;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A cart line: the product once, with its quantity. The cart is sent as a JSON array of these when an order
 * is placed, and past orders' lines come back in the same form.
 */
@Entity(tableName = "orders")
public class Order {

    private String name;
    @PrimaryKey
    @NonNull
    private String productId;
    private String quantity, price, image;

    public Order(String name, @NonNull String productId, String quantity, String price, String image) {
        this.name = name;
        this.productId = productId;
        this.quantity = quantity;
        this.price = price;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }
}
