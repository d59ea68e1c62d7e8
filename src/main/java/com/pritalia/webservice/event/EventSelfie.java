/*
 * Event holding an exception and a result string for EventBase.
 */
package com.pritalia.webservice.event;

public class EventSelfie extends EventBase<String> {

    public EventSelfie(Exception ex, String result) {
        super(ex, result);
    }
}
