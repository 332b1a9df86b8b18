/*
 * Serves as both the Room entity for the product table and the Gson target for the catalogue
 * response, so each field name is also a column name and a JSON key. Room rebuilds rows through
 * the ten-argument constructor, whose parameters match the columns. images is marked Ignore, so it
 * is never stored and stays null on products read from the table; only objects parsed from JSON
 * carry it.
 */
package com.lansalio.printx.models;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * One catalogue product as getAllProduct.php sends it and the product table keeps it. special is "1" for the
 * products shown on the home screen; images holds the extra image URLs, stored apart as ProductImages.
 */
@Entity(tableName = "product")
public class Product {

    @PrimaryKey
    @NonNull
    private String productid;
    /**
     * Every column is text, so special is matched as '1' and any number must be parsed by the
     * caller.
     */
    private String name, o_p, pic, color, short_description, long_description, category, sub_category, special;
    @Ignore
    private List<String> images;

    public Product(@NonNull String productid, String name, String o_p, String pic, String color, String short_description,
                   String long_description, String category, String sub_category, String special) {
        this.productid = productid;
        this.name = name;
        this.o_p = o_p;
        this.pic = pic;
        this.color = color;
        this.short_description = short_description;
        this.long_description = long_description;
        this.category = category;
        this.sub_category = sub_category;
        this.special = special;
    }

    @NonNull
    public String getProductid() {
        return productid;
    }

    public String getName() {
        return name;
    }

    public String getO_p() {
        return o_p;
    }

    public String getPic() {
        return pic;
    }

    public String getColor() {
        return color;
    }

    public String getShort_description() {
        return short_description;
    }

    public String getLong_description() {
        return long_description;
    }

    public String getCategory() {
        return category;
    }

    public String getSub_category() {
        return sub_category;
    }

    public String getSpecial() {
        return special;
    }

    public List<String> getImages() {
        return images;
    }
}
