/*
 * Room entity with one row per image URL, tied to its product by the productId string. A new
 * object keeps id 0, which autoGenerate treats as unset, so the database assigns the number on
 * insert; Room reads and writes id through getId and setId.
 */
package com.lansalio.printx.models;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One image URL of a product, a page of ProductDisplayActivity's pager.
 */
@Entity(tableName = "product_images")
public class ProductImages {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String productId, images;

    public ProductImages(String productId, String images) {
        this.productId = productId;
        this.images = images;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public String getImages() {
        return images;
    }
}
