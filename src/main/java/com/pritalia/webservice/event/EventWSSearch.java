/*
 * Event holding an exception and a list of strings for EventBase, plus a SearchType set at
 * construction and read through getType.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.SearchType;

import java.util.List;

public class EventWSSearch extends EventBase<List<String>> {

    /**
     * Package-private, so classes in this package can read it without the getter.
     */
    SearchType type;

    public EventWSSearch(Exception ex, List<String> value, SearchType type) {
        super(ex, value);
        this.type = type;
    }

    public SearchType getType() {
        return type;
    }
}
