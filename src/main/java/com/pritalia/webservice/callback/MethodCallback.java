/*
 * Single-method callback that receives one retrieved value of type T.
 */
package com.pritalia.webservice.callback;

public interface MethodCallback<T> {
    void onResultRetrieved(T value);
}
