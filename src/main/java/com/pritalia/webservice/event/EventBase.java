/*
 * Holds one web-service outcome, fixed in the constructor; nothing enforces that only one of error
 * and result is set, so readers check both.
 */
package com.pritalia.webservice.event;

/**
 * A web-service answer posted on the bus: the error, or the result.
 */
public class EventBase<T> {

    private final Throwable error;
    private final T result;

    public EventBase(Throwable error, T result) {
        this.error = error;
        this.result = result;
    }

    public Throwable getError() {
        return error;
    }

    public T getResult() {
        return result;
    }
}
