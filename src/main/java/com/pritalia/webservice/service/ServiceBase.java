/*
 * Gives each service subclass one shared Otto event bus and a cached Gson request path over
 * Volley. doGsonRequest wraps its arguments in a GsonRequestBuilder and passes it to getData.
 * getData looks up the builder's cache key in the Volley cache and either fails at once through
 * the callback or lets getFromWS build and enqueue the request. The request's listeners forward
 * straight to the callback. The request queue is built lazily and sends HTTP through OkHttp.
 */
package com.pritalia.webservice.service;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Bus;
import com.pritalia.helper.Utils;
import com.pritalia.webservice.builder.GsonRequestBuilder;
import com.pritalia.webservice.builder.RequestBuilderBase;
import com.pritalia.webservice.callback.WebserviceResponseCallback;
import com.pritalia.webservice.event.EventBase;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

public abstract class ServiceBase {

	// ==========================================================
	// Members
	// ==========================================================

	private static final Bus BUS = new Bus("WSBus");
	/**
	 * Created on the first getQueue call and reused after that. Each instance holds its own queue,
	 * so two subclass singletons never share one.
	 */
	private RequestQueue queue;

	// ==========================================================
	// Getter
	// ==========================================================

	public static Bus getBus(){
		// Static accessor, so static code such as ServiceSelfie posts to the same bus that
		// instance methods reach through postEvent.
		return BUS;
	}

	// ==========================================================
	// Constructor
	// ==========================================================

	protected ServiceBase() {

	}

	// ==========================================================
	// Methods
	// ==========================================================

	protected void postEvent(EventBase event) {
		BUS.post(event);
	}

    /**
     * Only the context from the first call is used to build the queue; once the queue exists,
     * later contexts are ignored.
     */
    private RequestQueue getQueue(final Context ctx) {
        if (queue == null) queue = Volley.newRequestQueue(ctx, new OkHttpStack());
        return queue;
    }

    /**
     * Keeps Volley's HurlStack request handling but changes how each connection is opened, so
     * every request goes through OkHttp.
     */
    private class OkHttpStack extends HurlStack {
        private final OkUrlFactory mFactory;

        public OkHttpStack() {
            this(new OkHttpClient());
        }

        public OkHttpStack(OkHttpClient client) {
            if (client == null) {
                throw new NullPointerException("Client must not be null.");
            }
            mFactory = new OkUrlFactory(client);
        }

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            return mFactory.open(url);
        }
    }

	/**
	 * Entry point for subclasses. ServiceServicesSpace passes null for both gsonBuilder and
	 * headers.
	 */
	protected  <T> void doGsonRequest(final Context ctx, String url, final boolean bypassCache, GsonBuilder gsonBuilder, Type type,
                                      Map<String, String> headers, final WebserviceResponseCallback<T> cb){

		GsonRequestBuilder<T> requestBuilder = new GsonRequestBuilder<T>(url, gsonBuilder, type, headers);

        getData(ctx, cb, bypassCache, requestBuilder);
    }

    private <T> void getData(final Context ctx, final WebserviceResponseCallback<T> cb, final boolean bypassCache, final RequestBuilderBase<T> requestBuilderBase){
        String cacheKey = requestBuilderBase.getCacheKey();
        Cache.Entry entry = getQueue(ctx).getCache().get(cacheKey);
        // A cached entry, fresh or stale, always leads to a request, so Volley can answer from its
        // cache or refresh it. Connectivity is checked only when the cache is empty.
        if (entry == null) { // Nothing in the cache!
            // When offline with nothing cached, the callback gets a VolleyError with an empty
            // message at once, and no request is queued.
            if (!Utils.isInternetConnected(ctx)) { // No internet connection :-(
                // User probably wants to have a message 'No internet connection'...
                cb.onErrorResponse(new VolleyError(""));
            } else { // Internet connection available
                getFromWS(ctx, requestBuilderBase, cb, bypassCache);
            }
        } else { // Something in the cache. Internet availability unknown --> call request.
            getFromWS(ctx, requestBuilderBase, cb, bypassCache);
        }
    }

    private <T> void getFromWS(final Context ctx, RequestBuilderBase<T> requestBuilderBase, final WebserviceResponseCallback<T> cb, boolean bypassCache){
        Request<T> request = requestBuilderBase.create(new Response.Listener<T>() {
            @Override
            public void onResponse(T data) {
                cb.onResponse(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cb.onErrorResponse(volleyError);
            }
        });
        // Invalidating with fullExpire true marks the entry expired, so Volley goes to the
        // network. This must happen before add, or the queued request could still be served from
        // the cache.
        if (bypassCache) getQueue(ctx).getCache().invalidate(request.getCacheKey(), true);
        getQueue(ctx).add(request);
    }

}
