/*
 * Room reads over product and product_images, plus bulk inserts that MainActivity runs just after
 * both delete queries.
 */
package com.lansalio.printx.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.lansalio.printx.models.Product;
import com.lansalio.printx.models.ProductImages;

import java.util.List;

@Dao
public interface ProductDAO {

    @Query("SELECT * FROM product")
    List<Product> getAllData();

    /**
     * special is a text column, so it is compared with '1' as a string.
     */
    @Query("SELECT * FROM product WHERE special = '1'")
    List<Product> getSpecialProduct();

    /**
     * Null when no product has that id.
     */
    @Query("SELECT * FROM product WHERE productid = :productId")
    Product getProduct(String productId);

    /**
     * DISTINCT lists each category once, in no guaranteed order.
     */
    @Query("SELECT DISTINCT category FROM product")
    List<String> getAllCategory();

    @Query("SELECT DISTINCT sub_category FROM product WHERE category = :category")
    List<String> getAllSubCategory(String category);

    @Query("SELECT * FROM product WHERE category = :category AND sub_category = :subCategory")
    List<Product> getProductByCategory(String category, String subCategory);

    @Query("SELECT * FROM product_images WHERE productId = :productId")
    List<ProductImages> getImages(String productId);

    /**
     * A plain Insert aborts on a productid already in the table, which is why the table is emptied
     * first.
     */
    @Insert
    void insertProducts(List<Product> products);

    @Insert
    void insertImages(List<ProductImages> images);

    @Query("DELETE FROM product")
    void deleteProducts();

    @Query("DELETE FROM product_images")
    void deleteImages();
}
