/*
 * Event holding an exception and a list of PieceOfArt values, both passed to EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.PieceOfArt;

import java.util.List;

public class EventListSmartArt extends EventBase<List<PieceOfArt>> {

    public EventListSmartArt(Exception ex, List<PieceOfArt> value) {
        super(ex, value);
    }

}
