/*
 * Holds a store search response from Gson: the store item id, a product count and the product
 * list, exposed only through getters.
 */
package com.pritalia.datas.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SearchStoresResult implements Serializable
{
    @SerializedName("StoreItemId")
    private String mStoreItemId;

    /**
     * Stays 0 when the JSON has no NumberOfProducts key; nothing here checks it against the list
     * size.
     */
    @SerializedName("NumberOfProducts")
    private int mNumberOfProducts = 0;

    /**
     * Null when the JSON has no Products key.
     */
    @SerializedName("Products")
    private List<Product> mProducts;

    public String getStoreItemId()
    {
        return mStoreItemId;
    }

    public int getNumberOfProducts()
    {
        return mNumberOfProducts;
    }

    public List<Product> getProducts()
    {
        return mProducts;
    }

}
