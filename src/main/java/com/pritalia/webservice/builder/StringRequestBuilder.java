/*
 * Builds GET requests whose response arrives as a string, cached under the URL alone.
 */
package com.pritalia.webservice.builder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class StringRequestBuilder implements RequestBuilderBase {

    private String url;

    public StringRequestBuilder(String url) {
        this.url = url;
    }

    @Override
    public Request create(Response.Listener listener, Response.ErrorListener errorListener) {
        // Each call makes a new GET request for the stored URL.
        return new StringRequest(Request.Method.GET, url, listener, errorListener);
    }

    @Override
    public String getCacheKey() {
        return url;
    }
}
