/*
 * Runs a GET through Volley and converts the reply on Volley's network thread.
 * parseNetworkResponse decodes the bytes with the charset from the response headers and hands the
 * text to Gson for the target Type. deliverResponse then passes the object to the listener.
 * Because the target is a Type rather than a Class, generic results such as lists can be
 * requested. Decoding and JSON errors reach the error listener as a ParseError.
 */
package com.pritalia.webservice.common;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

/**
 * Volley GET whose JSON reply Gson turns into the given type.
 */
public class GsonRequest<T> extends Request<T> {

    private final Gson gson;
    private final Type type;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    /**
     * @param gsonBuilder the Gson setup, or null for the default one
     * @param headers     extra headers, or null
     */
    public GsonRequest(String url, GsonBuilder gsonBuilder, Type type, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        // Gson is built once per request, from the given builder when there is one.
        this.gson = gsonBuilder != null ? gsonBuilder.create() : new Gson();
        this.type = type;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley reads the returned map when it sends the request, so no headers gives an empty
        // map rather than null.
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, or UTF-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // An empty body or a literal null makes Gson return null, which is still delivered as
            // a success.
            T result = gson.fromJson(json, type);
            // parseCacheHeaders lets Volley cache the reply according to its HTTP cache headers.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
