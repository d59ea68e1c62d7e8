/*
 * A product record mapped from JSON keys such as "ProductID" and "Sales_Price". Prices stay as the
 * strings received, with no parsing. The class is Serializable so instances can be passed whole.
 * There are no setters, so only reflection-based mapping fills the fields. Equality and hashing
 * use the product id alone.
 */
package com.pritalia.datas.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Product implements Serializable {
    @SerializedName("ProductID")
    private String mId;

    @SerializedName("Product_Image")
    private String visual;

    @SerializedName("Display_Name")
    private String mName;

    @SerializedName("Price")
    private String price;

    @SerializedName("Sales_Price")
    private String mSalesPrice;

    @SerializedName("Brand")
    private String mBrand;

    @SerializedName("Description")
    private String content;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Returns false for null or for a different runtime class, so a subclass instance never
        // equals a Product. Otherwise the ids are compared, and mId must be non-null.
        return !(o == null || getClass() != o.getClass()) && mId.equals(((Product) o).mId);

    }

    @Override
    public int hashCode() {
        // Consistent with equals: products with the same id share a hash, whatever their other
        // fields.
        return mId.hashCode();
    }

    public String getId() {
        return mId;
    }

    public String getContent() {
        return content;
    }

    public String getPrice() {
        return price;
    }

    public String getVisual() {
        return visual;
    }

    public String getName() {
        return mName;
    }

    public String getSalesPrice() {
        return mSalesPrice;
    }

    public String getBrand() {
        return mBrand;
    }
}
