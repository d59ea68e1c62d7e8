/*
 * Callback with separate paths for a parsed response and a Volley error.
 */
package com.pritalia.webservice.callback;

import com.android.volley.VolleyError;

public interface WebserviceResponseCallback<T> {
    void onResponse(T response);

    void onErrorResponse(VolleyError error);
}
