/*
 * A group of offers that shares one commercial operation's identity (id, names) and icon, built
 * either from another Operation or from a list of offers.
 */
package com.pritalia.datas.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Operation extends WSBean {
    @SerializedName("urlIcon")
    private String mUrlIcon;

    @SerializedName("items")
    private List<Offer> mItems;

    /**
     * Copies the identity fields and icon but not the items, so the copy's item list is null until
     * setItems is called.
     */
    public Operation(Operation operation) {
        this.id = operation.id;
        this.name = operation.name;
        this.nameMatch = operation.nameMatch;
        this.genericName = operation.genericName;
        this.mUrlIcon = operation.getUrlIcon();
    }

    public Operation(List<Offer> items) {
        this.mItems = items;
        // Identity comes from the first offer's commercial operation. With an empty list, or no
        // operation on that offer, the identity fields keep their defaults. The list itself must
        // be non-null.
        if (items.size() > 0 && items.get(0).getCommercialOperation() != null) {
            this.id = items.get(0).getCommercialOperation().id;
            this.name = items.get(0).getCommercialOperation().name;
            this.nameMatch = items.get(0).getCommercialOperation().nameMatch;
            this.genericName = items.get(0).getCommercialOperation().genericName;
            this.mUrlIcon = items.get(0).getCommercialOperation().getUrlIcon();
        }
    }

    public List<Offer> getItems() {
        return mItems;
    }

    public void setItems(List<Offer> items) {
        this.mItems = items;
    }

    public String getUrlIcon() {
        return mUrlIcon;
    }
}
