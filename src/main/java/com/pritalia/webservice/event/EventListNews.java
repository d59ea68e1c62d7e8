/*
 * Event holding an exception and a list of News for EventBase, plus a NewsType given at
 * construction and read back through getType.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.NewsType;

import java.util.List;

public class EventListNews extends EventBase<List<News>> {

    private NewsType type;

    public EventListNews(Exception ex, List<News> value, NewsType type) {
        super(ex, value);
        this.type = type;
    }

    public NewsType getType() {
        return type;
    }

}
