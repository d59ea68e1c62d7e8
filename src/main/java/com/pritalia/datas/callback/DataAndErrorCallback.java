/*
 * Extends DataCallback with a failure call that says whether the device was online and gives the
 * error text.
 */
package com.pritalia.datas.callback;

/**
 * A DataCallback that is also told when the load fails.
 */
public interface DataAndErrorCallback<T> extends DataCallback<T> {

    void dataLoadingFailed(boolean isInternetConnected, String errorMessage);
}
