/*
 * Event holding an exception and a list of Company values, both passed to EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.Company;

import java.util.List;

public class EventCompaniesList extends EventBase<List<Company>> {

    public EventCompaniesList(Exception ex, List<Company> value) {
        super(ex, value);
    }

}
