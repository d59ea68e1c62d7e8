// Stand-in for the Gigya sign-in SDK's GSAPI (not served on Maven Central). A sign-in service is not rebuilt here:
// this holds the session that the app sets, and answers every request, login and connection on the main thread
// with an error saying that the service can't be reached, as the real SDK does when it is offline.
package com.gigya.socialize.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.event.GSSocializeEventListener;

public class GSAPI {

    public enum LoginBehavior { WEBVIEW_DIALOG }

    /** The code of every answer of this stand-in: no connection to the sign-in service. */
    public static final int ERROR_NO_SERVICE = 500026;

    public static int OPTION_REQUEST_TIMEOUT_MS = 10000;

    public static boolean OPTION_CHECK_CONNECTIVITY = false;

    private static GSAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GSSession session;
    private GSSocializeEventListener eventListener;
    private LoginBehavior loginBehavior;
    private String apiKey;

    public static synchronized GSAPI getInstance() {
        if (instance == null) {
            instance = new GSAPI();
        }
        return instance;
    }

    public void initialize(Activity activity, String apiKey, String domain) {
        this.apiKey = apiKey;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void setSocializeEventListener(GSSocializeEventListener listener) {
        this.eventListener = listener;
    }

    public GSSession getSession() {
        return session;
    }

    public void setSession(GSSession session) {
        this.session = session;
    }

    public void sendRequest(String method, GSObject params, boolean useHttps, GSResponseListener listener,
                            Object context) {
        answer(method, listener, context);
    }

    public void login(Activity activity, GSObject params, GSResponseListener listener, Object context) {
        answer("login", listener, context);
    }

    public void addConnection(Activity activity, GSObject params, GSResponseListener listener, Object context) {
        answer("addConnection", listener, context);
    }

    public void logout() {
        boolean hadSession = session != null;
        session = null;
        if (hadSession && eventListener != null) {
            eventListener.onLogout(null);
        }
    }

    private void answer(final String method, final GSResponseListener listener, final Object context) {
        if (listener == null) {
            return;
        }
        final GSResponse response = new GSResponse(ERROR_NO_SERVICE,
                apiKey == null ? "Not initialized" : "The sign-in service can't be reached", null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGSResponse(method, response, context);
            }
        });
    }
}
