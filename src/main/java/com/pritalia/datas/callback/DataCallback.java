/*
 * A callback with one method, which is handed the loaded value of type T.
 */
package com.pritalia.datas.callback;

/**
 * Receives the result of an asynchronous load, on the main thread.
 */
public interface DataCallback<T> {

    void dataLoaded(T data);
}
