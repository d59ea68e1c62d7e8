/*
 * Pairs a list of categories with a list of items of any type, mapped from the JSON keys
 * "categories" and "items". The constructor and setters store the given lists as they are, so
 * callers share them with this object.
 */
package com.pritalia.datas.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListWithCategoryResult<T> {
    @SerializedName("categories")
    private List<Category> mCategories;

    @SerializedName("items")
    private List<T> mItems;

    public ListWithCategoryResult(List<Category> mCategories, List<T> mItems) {
        this.mCategories = mCategories;
        this.mItems = mItems;
    }

    public List<Category> getCategories() {
        return mCategories;
    }

    public List<T> getItems() {
        return mItems;
    }

    public void setCategories(List<Category> categories) {
        this.mCategories = categories;
    }

    public void setItems(List<T> items) {
        this.mItems = items;
    }
}
