/*
 * Builds one named Room database on first use and returns that same instance afterwards, so both
 * DAOs share one file; building from the application context keeps a passed activity from being
 * retained by it.
 */
package com.lansalio.printx.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.lansalio.printx.models.Order;
import com.lansalio.printx.models.Product;
import com.lansalio.printx.models.ProductImages;

/**
 * The local catalogue and cart. Every screen queries it on the main thread.
 */
@Database(entities = {Product.class, ProductImages.class, Order.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase INSTANCE;

    public abstract ProductDAO productDAO();

    public abstract OrderDAO orderDAO();

    public static AppDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {
            // Without allowMainThreadQueries Room throws when queried on the main thread.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "printx-database")
                    .allowMainThreadQueries()
                    .build();
        }
        return INSTANCE;
    }
}
