// Stand-in for the Gigya sign-in SDK's GSAPI (not served on Maven Central). A sign-in service is not rebuilt here:
// this plain stand-in keeps the accounts and the session itself, in memory and in the app's preferences
// ("gigya-standin"), and answers the calls the app makes on the main thread. Its first accounts are the back-end
// stand-in's customers that have a sign-in id (file of -Dgigya.accounts, by default
// stubs/data/backend/orchestrator.json: gigyaId, email, password, profile), so that a login reaches the orchestrator's
// /ws/customer/{centerId}/login/{UID}. A social login signs in the account that has the provider connected, or a
// new account for that provider. A back end that registers a customer has the service make its account
// (registerAccount): the session that it hands to the app belongs to that account.
package com.gigya.socialize.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.event.GSSocializeEventListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GSAPI {

    public enum LoginBehavior { WEBVIEW_DIALOG }

    /** Gigya's codes for the answers the app tells apart. */
    public static final int ERROR_INVALID_LOGIN = 403042;
    public static final int ERROR_LOGIN_EXISTS = 403043;
    public static final int ERROR_UNAUTHORIZED_USER = 403005;
    public static final int ERROR_NO_SUCH_USER = 403047;
    public static final int ERROR_INVALID_PARAMETER = 400006;
    public static final int ERROR_NOT_INITIALIZED = 500026;

    /**
     * Nothing in this stub reads this option or the next one; the Gigya SDK applies them to the
     * network requests it makes.
     */
    public static int OPTION_REQUEST_TIMEOUT_MS = 10000;

    public static boolean OPTION_CHECK_CONNECTIVITY = false;

    private static GSAPI instance;

    /** Accounts that the service made for a back end's registration, by the token of the session it opened. */
    private static final Map<String, String> registered = new ConcurrentHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GSSession session;
    private GSSocializeEventListener eventListener;
    private LoginBehavior loginBehavior;
    private String apiKey;
    private SharedPreferences store;
    /** UID → {UID, loginID, password, profile, data, providers}; and the signed-in UID. */
    private JSONObject accounts = new JSONObject();
    private String sessionUid;

    public static synchronized GSAPI getInstance() {
        if (instance == null) {
            instance = new GSAPI();
        }
        return instance;
    }

    /**
     * Here only whether apiKey is null matters, and domain is ignored; the SDK uses both to
     * address the service it calls.
     */
    public void initialize(Activity activity, String apiKey, String domain) {
        this.apiKey = apiKey;
        store = activity.getApplicationContext().getSharedPreferences("gigya-standin", Context.MODE_PRIVATE);
        try {
            JSONObject saved = new JSONObject(store.getString("state", "{}"));
            accounts = saved.has("accounts") ? saved.getJSONObject("accounts") : seedAccounts();
            if (saved.has("token")) {
                session = new GSSession(saved.getString("token"), saved.getString("secret"));
                sessionUid = saved.optString("uid", null);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject seedAccounts() throws JSONException {
        JSONObject out = new JSONObject();
        File file = new File(System.getProperty("gigya.accounts", "stubs/data/backend/orchestrator.json"));
        if (!file.isFile()) {
            return out;
        }
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < data.getJSONArray("customers").length(); i++) {
                JSONObject c = data.getJSONArray("customers").getJSONObject(i);
                if (c.optString("gigyaId").isEmpty()) continue;
                out.put(c.getString("gigyaId"), customerAccount(c));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** The account of a back end's customer (gigyaId, email, password, profile). */
    private static JSONObject customerAccount(JSONObject c) throws JSONException {
        JSONObject profile = new JSONObject();
        for (String key : new String[]{"email", "firstName", "lastName", "nickname", "gender"}) {
            profile.putOpt(key, c.opt(key));
        }
        return account(c.getString("gigyaId"), c.optString("email"), c.optString("password"), profile, "site");
    }

    /**
     * The service's side, which a back end calls when it registers a customer (given in the back end's JSON):
     * the service makes the account, whose session has that token.
     */
    public static void registerAccount(String customerJson, String sessionToken) {
        registered.put(sessionToken, customerJson);
    }

    private static JSONObject account(String uid, String loginId, String password, JSONObject profile, String providers)
            throws JSONException {
        return new JSONObject().put("UID", uid).put("loginID", loginId).put("password", password)
                .put("profile", profile).put("data", new JSONObject()).put("providers", providers);
    }

    /**
     * Stored but never read in this stub; in the SDK it selects how a provider's sign-in page is
     * shown.
     */
    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void setSocializeEventListener(GSSocializeEventListener listener) {
        this.eventListener = listener;
    }

    public GSSession getSession() {
        return session;
    }

    /** A session handed in by the app (from the back end) is kept, signed in to the account it was opened for. */
    public void setSession(GSSession session) {
        this.session = session;
        this.sessionUid = null;
        String customer = session == null ? null : registered.remove(session.getToken());
        if (customer != null) {
            try {
                JSONObject account = customerAccount(new JSONObject(customer));
                sessionUid = account.getString("UID");
                accounts.put(sessionUid, account);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        save();
    }

    /**
     * Nothing goes over the network here and useHttps is ignored: the call is answered from the
     * in-memory accounts, while the SDK forwards it to the service.
     */
    public void sendRequest(String method, GSObject params, boolean useHttps, GSResponseListener listener,
                            Object context) {
        GSResponse response;
        try {
            response = apiKey == null ? error(ERROR_NOT_INITIALIZED, "Not initialized")
                    : handle(method, new JSONObject(params.toJsonString()));
        } catch (JSONException e) {
            response = error(ERROR_INVALID_PARAMETER, e.getMessage());
        }
        answer(method, response, listener, context);
    }

    private GSResponse handle(String method, JSONObject in) throws JSONException {
        switch (method) {
            case "accounts.isAvailableLoginID":
                return ok(new JSONObject().put("isAvailable", byLogin(in.optString("loginID")) == null));
            case "accounts.login": {
                JSONObject account = byLogin(in.optString("loginID"));
                if (account == null || !account.getString("password").equals(in.optString("password"))) {
                    return error(ERROR_INVALID_LOGIN, "Invalid LoginID");
                }
                return signIn(account, "site");
            }
            case "accounts.resetPassword":
                return byLogin(in.optString("loginID")) == null ? error(ERROR_NO_SUCH_USER, "Unknown user")
                        : ok(new JSONObject());
            case "accounts.getAccountInfo":
            case "socialize.getUserInfo": {
                JSONObject account = target(in);
                return account == null ? error(ERROR_UNAUTHORIZED_USER, "Unauthorized user") : ok(info(account));
            }
            case "accounts.setAccountInfo": {
                JSONObject account = target(in);
                if (account == null) {
                    return error(ERROR_UNAUTHORIZED_USER, "Unauthorized user");
                }
                if (in.has("newPassword")) {
                    if (!account.getString("password").equals(in.optString("password"))) {
                        return error(ERROR_INVALID_LOGIN, "Invalid password");
                    }
                    account.put("password", in.getString("newPassword"));
                }
                merge(account.getJSONObject("profile"), in.optJSONObject("profile"));
                merge(account.getJSONObject("data"), in.optJSONObject("data"));
                save();
                return ok(new JSONObject());
            }
            default:
                // Any method outside this switch gets ERROR_INVALID_PARAMETER here, where the SDK
                // would pass it on to the service.
                return error(ERROR_INVALID_PARAMETER, "Unsupported method " + method);
        }
    }

    /** The provider's own sign-in page is not shown: the account that has it connected, or a new one, signs in. */
    public void login(Activity activity, GSObject params, GSResponseListener listener, Object context) {
        GSResponse response;
        try {
            String provider = new JSONObject(params.toJsonString()).optString("provider");
            JSONObject account = null;
            for (Iterator<String> it = accounts.keys(); it.hasNext() && account == null; ) {
                JSONObject a = accounts.getJSONObject(it.next());
                if (providers(a).contains("," + provider + ",")) account = a;
            }
            if (account == null) {
                String uid = "uid-" + provider + "-" + UUID.randomUUID().toString().substring(0, 8);
                account = account(uid, "", "", new JSONObject(), provider);
                accounts.put(uid, account);
            }
            response = signIn(account, provider);
        } catch (JSONException e) {
            response = error(ERROR_INVALID_PARAMETER, e.getMessage());
        }
        answer("login", response, listener, context);
    }

    /** Connects a provider to the signed-in account. */
    public void addConnection(Activity activity, GSObject params, GSResponseListener listener, Object context) {
        GSResponse response;
        try {
            // No provider page is shown here as the SDK would show one; the provider name is
            // simply added to the account's comma-separated list.
            JSONObject account = sessionUid == null ? null : accounts.optJSONObject(sessionUid);
            String provider = new JSONObject(params.toJsonString()).optString("provider");
            if (account == null) {
                response = error(ERROR_UNAUTHORIZED_USER, "Unauthorized user");
            } else {
                if (!providers(account).contains("," + provider + ",")) {
                    account.put("providers", account.getString("providers") + "," + provider);
                }
                save();
                response = ok(info(account));
                if (eventListener != null) eventListener.onConnectionAdded(provider, response.getData(), context);
            }
        } catch (JSONException e) {
            response = error(ERROR_INVALID_PARAMETER, e.getMessage());
        }
        answer("addConnection", response, listener, context);
    }

    public void logout() {
        boolean hadSession = session != null;
        session = null;
        sessionUid = null;
        save();
        if (hadSession && eventListener != null) {
            eventListener.onLogout(null);
        }
    }

    private GSResponse signIn(JSONObject account, String provider) throws JSONException {
        session = new GSSession(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        sessionUid = account.getString("UID");
        save();
        JSONObject info = info(account).put("loginProvider", provider);
        if (eventListener != null) eventListener.onLogin(provider, new GSObject(info), null);
        return ok(info);
    }

    /** The account a call names with UID, else the signed-in one. */
    private JSONObject target(JSONObject in) {
        String uid = in.optString("UID", sessionUid == null ? "" : sessionUid);
        return session == null ? null : accounts.optJSONObject(uid);
    }

    private JSONObject byLogin(String loginId) throws JSONException {
        for (Iterator<String> it = accounts.keys(); it.hasNext(); ) {
            JSONObject a = accounts.getJSONObject(it.next());
            if (!loginId.isEmpty() && loginId.equalsIgnoreCase(a.getString("loginID"))) return a;
        }
        return null;
    }

    private static String providers(JSONObject account) {
        return "," + account.optString("providers") + ",";
    }

    private static JSONObject info(JSONObject account) throws JSONException {
        return new JSONObject().put("UID", account.getString("UID")).put("isRegistered", true)
                .put("providers", account.getString("providers"))
                .put("profile", new JSONObject(account.getJSONObject("profile").toString()))
                .put("data", new JSONObject(account.getJSONObject("data").toString()));
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        if (from == null) return;
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            into.put(key, from.get(key));
        }
    }

    private void save() {
        if (store == null) return;
        try {
            JSONObject state = new JSONObject().put("accounts", accounts);
            if (session != null) {
                state.put("token", session.getToken()).put("secret", session.getSecret()).putOpt("uid", sessionUid);
            }
            store.edit().putString("state", state.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static GSResponse ok(JSONObject data) {
        return new GSResponse(0, "OK", new GSObject(data));
    }

    private static GSResponse error(int code, String message) {
        return new GSResponse(code, message, null);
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
