/*
 * Event holding an exception and one News for EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.News;

public class EventNews extends EventBase<News> {

    public EventNews(Exception ex, News value) {
        super(ex, value);
    }
}
