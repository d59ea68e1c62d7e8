// Stand-in for the Gigya sign-in SDK's GSResponseListener (not served on Maven Central).
package com.gigya.socialize;

public interface GSResponseListener {
    void onGSResponse(String method, GSResponse response, Object context);
}
