// Stand-in for the Gigya sign-in SDK's GSAPI (not served on Maven Central). A sign-in service is not rebuilt here:
// this holds the session that the app sets and, under that session, the accounts' profile and data (read with
// accounts.getAccountInfo, merged by accounts.setAccountInfo; the account is the request's UID, else the last one
// used with the session). Every other request, login and connection is answered on the main thread with an error
// saying that the service can't be reached, as the real SDK does when it is offline.
package com.gigya.socialize.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.event.GSSocializeEventListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GSAPI {

    public enum LoginBehavior { WEBVIEW_DIALOG }

    /** The code of every answer of this stand-in: no connection to the sign-in service. */
    public static final int ERROR_NO_SERVICE = 500026;

    /** The code of an account request with no session, or no account named. */
    public static final int ERROR_UNAUTHORIZED_USER = 403005;

    public static int OPTION_REQUEST_TIMEOUT_MS = 10000;

    public static boolean OPTION_CHECK_CONNECTIVITY = false;

    private static GSAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GSSession session;
    private GSSocializeEventListener eventListener;
    private LoginBehavior loginBehavior;
    private String apiKey;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> sessionAccounts = new HashMap<>();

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
        if (!"accounts.getAccountInfo".equals(method) && !"accounts.setAccountInfo".equals(method)) {
            answer(method, listener, context);
            return;
        }
        JSONObject in;
        try {
            in = new JSONObject(params == null ? "{}" : params.toJsonString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        String uid = in.optString("UID", null);
        if (session != null && session.isValid() && uid != null) sessionAccounts.put(session.getToken(), uid);
        if (session != null && session.isValid() && uid == null) uid = sessionAccounts.get(session.getToken());
        if (apiKey == null || session == null || !session.isValid() || uid == null) {
            answer(method, new GSResponse(ERROR_UNAUTHORIZED_USER, "Unauthorized user", null), listener, context);
            return;
        }
        try {
            JSONObject account = accounts.get(uid);
            if (account == null) {
                account = new JSONObject().put("UID", uid).put("profile", new JSONObject()).put("data", new JSONObject());
                accounts.put(uid, account);
            }
            if ("accounts.setAccountInfo".equals(method)) {
                for (String part : new String[]{"profile", "data"}) {
                    JSONObject given = in.optJSONObject(part);
                    for (Iterator<String> keys = given == null ? null : given.keys(); keys != null && keys.hasNext(); ) {
                        String key = keys.next();
                        account.getJSONObject(part).put(key, given.get(key));
                    }
                }
            }
            answer(method, new GSResponse(0, "OK", new GSObject(new JSONObject(account.toString()))), listener, context);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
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
        answer(method, new GSResponse(ERROR_NO_SERVICE,
                apiKey == null ? "Not initialized" : "The sign-in service can't be reached", null), listener, context);
    }

    private void answer(final String method, final GSResponse response, final GSResponseListener listener,
                        final Object context) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGSResponse(method, response, context);
            }
        });
    }
}
