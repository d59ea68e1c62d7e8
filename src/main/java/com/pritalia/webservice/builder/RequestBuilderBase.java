/*
 * Builds a Volley request from given listeners and names its cache key.
 */
package com.pritalia.webservice.builder;

import com.android.volley.Request;
import com.android.volley.Response;

public interface RequestBuilderBase<T> {
    Request<T> create(Response.Listener<T> listener, Response.ErrorListener errorListener);

    String getCacheKey();
}
