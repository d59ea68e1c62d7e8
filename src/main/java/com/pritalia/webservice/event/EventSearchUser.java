/*
 * Event holding an exception and a SearchUsersResult, both passed to EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.SearchUsersResult;

public class EventSearchUser extends EventBase<SearchUsersResult> {

    public EventSearchUser(Exception ex, SearchUsersResult data) {
        super(ex, data);
    }

}
