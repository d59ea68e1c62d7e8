/*
 * Categories plus a list of Operations, each of which groups offers.
 */
package com.pritalia.datas.bean;

import java.util.ArrayList;
import java.util.List;

public class OffersList extends ListWithCategoryResult<Operation> {
    public OffersList(List<Category> mCategories, List<Operation> mItems) {
        super(mCategories, mItems);
    }

    /**
     * Flattens the operations' offers into a new list, keeping operation order then offer order.
     * Every operation's item list must be non-null.
     */
    public List<Offer> getAllItems() {
        List<Offer> offers = new ArrayList<>();
        for (Operation operation : getItems()) {
            offers.addAll(operation.getItems());
        }
        return offers;
    }
}
