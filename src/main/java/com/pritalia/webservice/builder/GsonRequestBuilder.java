/*
 * Holds the URL, Gson setup, target type and headers for one JSON request and turns them into a
 * new GsonRequest each time listeners are supplied. The URL alone also serves as the cache key.
 */
package com.pritalia.webservice.builder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.GsonBuilder;
import com.pritalia.webservice.common.GsonRequest;

import java.lang.reflect.Type;
import java.util.Map;

public class GsonRequestBuilder<T> implements RequestBuilderBase<T> {

    private String url;
    private GsonBuilder gsonBuilder;
    private Type type;
    private Map<String, String> headers;

    public GsonRequestBuilder(String url, GsonBuilder gsonBuilder, Type type, Map<String, String> headers) {
        this.url = url;
        this.gsonBuilder = gsonBuilder;
        this.type = type;
        this.headers = headers;
    }

    @Override
    public Request<T> create(Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Each call builds a new request, so one builder can back several requests with different
        // listeners.
        return new GsonRequest<>(this.url, this.gsonBuilder, this.type, this.headers, listener, errorListener);
    }

    @Override
    public String getCacheKey() {
        // Headers and type play no part, so builders sharing a URL share a key.
        return url;
    }
}
