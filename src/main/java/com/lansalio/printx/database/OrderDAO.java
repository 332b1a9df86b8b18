/*
 * Room queries over the orders table, keyed by productId: a product has at most one cart line,
 * changed by updateQuantity, since a second insertData for it fails on the key.
 */
package com.lansalio.printx.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.lansalio.printx.models.Order;

import java.util.List;

@Dao
public interface OrderDAO {

    @Query("SELECT * FROM orders")
    List<Order> getAllOrder();

    /**
     * Null when the product has no cart line.
     */
    @Query("SELECT quantity FROM orders WHERE productId = :productId")
    String selectQuantity(String productId);

    @Query("UPDATE orders SET quantity = :quantity WHERE productId = :productId")
    void updateQuantity(String productId, String quantity);

    @Insert
    void insertData(Order order);

    @Query("DELETE FROM orders WHERE productId = :productId")
    void deleteDataByProductId(String productId);

    @Query("DELETE FROM orders")
    void deleteData();
}
