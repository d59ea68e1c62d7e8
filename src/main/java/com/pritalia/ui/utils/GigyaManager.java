/*
 * Wraps the Gigya GSAPI client as a process-wide singleton that sends account, login,
 * social-connection and reaction requests and keeps a small private preferences file. getInstance
 * builds the instance once and rebinds the current activity on every call. Construction sets the
 * timeout, the connectivity check, the login behaviour and a logging event listener, but
 * initializes the client only when both the key and the domain are non-empty. That activity is the
 * context for every request, toast and preferences lookup. An identifier saved through
 * setPreferences is read back and sent as UID by several account requests, and logout clears the
 * session, the user state held by ContainerActivity and three preference files.
 */
package com.pritalia.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSSession;
import com.gigya.socialize.android.event.GSSocializeEventListener;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.helper.Logger;
import com.pritalia.service.GeolocationService;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;

public class GigyaManager {

    private static final Logger logger = Logger.getLogger(GigyaManager.class);

    /**
     * Preference key under which setPreferences saves the value that later requests send as UID;
     * logout erases it along with the rest of the file.
     */
    private static final String REG_TOKEN = "regToken";

    private static final String LAST_PROVIDER = "lastProvider";

    private GSAPI gsAPI;

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static GigyaManager instance = null;

    public static final String GIGYA = "gigya";

    private SharedPreferences settings;

    /**
     * Holds the last value read from the REG_TOKEN key; every method that sends UID rereads the
     * preferences and overwrites this field, so the preferences stay the source of the value.
     */
    private static String regToken;

    /**
     * Replaced by getInstance whenever a different activity is passed; requests, toasts,
     * preference lookups and the cast in loginWithSocialService all use whichever activity was
     * passed last.
     */
    private static Activity mactivity = null;

    /**
     * Error codes for callers to compare with GSResponse.getErrorCode(); nothing in this class
     * reads them.
     */
    public static final int GIGYA_ERROR_USER_CANCELED = 200001;

    public static final int GIGYA_ERROR_OPERATION_CANCELED = 500023;

    public static final int GIGYA_ERROR_EMAIL_ALREADY_EXISTS = 403043;

    /**
     * The name of each constant is the string sent as the provider parameter, so GOOGLE goes out
     * as "googleplus"; SITE's name is also what isFromSite compares the saved provider against.
     */
    public static enum Provider {
        FACEBOOK("facebook"), TWITTER("twitter"), GOOGLE("googleplus"), SITE("site");
        private String name;

        Provider(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Only reached through getInstance, so the static GSAPI options and the event listener are set
     * once per process; when the key or domain is empty, initialize is never called.
     */
    private GigyaManager(Activity activity) {
        mactivity = activity;

        // Timeout in case there is a problem with gigya
        GSAPI.OPTION_REQUEST_TIMEOUT_MS = 5000;
        GSAPI.OPTION_CHECK_CONNECTIVITY = true;

        gsAPI = GSAPI.getInstance();

        settings = mactivity.getSharedPreferences(GIGYA, Context.MODE_PRIVATE);

        String gigyaApiKey = Centre.getInstance().getConfig().getGigyaKey();
        String gigyaDomain = Config.getInstance().getGigyaDomain();

        if (StringUtils.isNotEmpty(gigyaApiKey) && StringUtils.isNotEmpty(gigyaDomain)) {
            try {

                logger.d(
                        "GigyaManager initialized with gigyaApiKey " + gigyaApiKey + ", gigyaDomain " + gigyaDomain +
                                ", request timeout " + GSAPI.OPTION_REQUEST_TIMEOUT_MS);
                gsAPI.initialize(mactivity, gigyaApiKey, gigyaDomain);

                gsAPI.setLoginBehavior(GSAPI.LoginBehavior.WEBVIEW_DIALOG);

                gsAPI.setSocializeEventListener(new GSSocializeEventListener() {

                    @Override
                    public void onLogin(String provider, GSObject user, Object context) {
                        logger.d("onLogin");
                    }

                    @Override
                    public void onLogout(Object context) {
                        logger.d("onLogout");
                    }

                    @Override
                    public void onConnectionAdded(String provider, GSObject user, Object context) {
                        logger.d("onConnectionAdded");
                    }

                    @Override
                    public void onConnectionRemoved(String provider, Object context) {
                        logger.d("onConnectionRemoved");

                    }
                });
            } catch (Exception e) {
                // An initialization failure is only logged and shown as a no-connection toast; the
                // instance is still stored by getInstance, so later calls do not retry
                // initialization.
                logger.e("Initializing Error : " + e);
                Toast.makeText(mactivity, mactivity.getString(R.string.label_error_internet_no_connection),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static GigyaManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new GigyaManager(activity);
        }
        if (mactivity != activity) {
            mactivity = activity;
        }

        return instance;
    }

    public boolean hasValidSession() {
        GSSession session = gsAPI.getSession();
        // A session counts only when one exists and reports itself valid.
        return session != null && session.isValid();
    }

    public GSSession getSession() {
        // Falls back to a new empty GSSession instead of null, so getSessionToken and
        // getSessionSecret can call into the result without a null check.
        return hasValidSession() ? gsAPI.getSession() : new GSSession();
    }

    public void setSession(String token, String secret) {
        // Strips a leading "Bearer " so "Bearer abc" is stored as "abc"; logout adds the prefix
        // back when it sends the token. The token must not be null, since replaceFirst is called
        // on it.
        GSSession session = new GSSession(token.replaceFirst("^Bearer ", ""), secret);
        gsAPI.setSession(session);
    }

    public String getSessionToken() {
        return getSession().getToken();
    }

    public String getSessionSecret() {
        return getSession().getSecret();
    }

    public void checkUserConnection(GSResponseListener listener) {
        GSObject parameters = new GSObject();

        // UID is added only when the saved value is non-empty; otherwise the request goes out with
        // empty parameters.
        if (StringUtils.isNotEmpty(settings.getString(REG_TOKEN, ""))) {
            regToken = settings.getString(REG_TOKEN, "");
            parameters.put("UID", regToken);
        }

        gsAPI.sendRequest("accounts.getAccountInfo", parameters, true, listener, mactivity);
    }

    public void verifyLoginExist(final String email, GSResponseListener listener) {
        GSObject parameters = new GSObject();
        parameters.put("loginID", email);

        gsAPI.sendRequest("accounts.isAvailableLoginID", parameters, true, listener, mactivity);
    }

    public void loginWithSocialService(Provider provider, GSResponseListener listener) {
        // Login to Gigya using the provider specified
        ((PreHomeActivity) mactivity).getCurrentFragment().showProgress();

        GSObject parameters = new GSObject();
        parameters.put("provider", provider.getName());

        try {
            gsAPI.login(mactivity, parameters, listener, null);

        } catch (Exception e) {
            // Exceptions thrown by login itself are logged and reported as a no-connection toast.
            logger.e("Login Error : " + e);
            Toast.makeText(mactivity, mactivity.getString(R.string.label_error_internet_no_connection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void addSocialService(Provider provider, final ProgressBar spinner, final ImageView imageView) {

        GSResponseListener listener = new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse gsResponse, Object context) {
                logger.d("gsRespondse = " + gsResponse.getResponseText());

                // The spinner is hidden on both success and failure.
                spinner.setVisibility(View.GONE);

                if (gsResponse.getErrorCode() == 0) {
                    // Switch the icon to ON
                    imageView.setImageDrawable(mactivity.getResources().getDrawable(R.drawable.social_connect_on));
                    // Mettre à jour les préférences user
                    String connectedProviders = gsResponse.getString("providers", "");
                    // "providers" is a comma-separated list, so "facebook,twitter" writes
                    // facebook=true and twitter=true into this manager's preferences, which logout
                    // later clears.
                    for (String connectedProvider : connectedProviders.split(",")) {
                        settings.edit().putBoolean(connectedProvider, true).apply();
                    }
                } else {
                    // On failure the response is only logged and the icon keeps its previous
                    // image.
                    logger.e("Requête échouée : addSocialService" + gsResponse);
                }
            }
        };
        addSocialService(provider, listener);
    }

    public void addSocialService(Provider provider, GSResponseListener listener) {

        GSObject parameters = new GSObject();
        parameters.put("provider", provider.getName());

        try {
            // The activity is passed both as the host and as the context object handed back with
            // the response; exceptions are only logged.
            gsAPI.addConnection(mactivity, parameters, listener, mactivity);
        } catch (Exception e) {
            logger.e("Add connection error: " + e);
        }
    }

    public void loginWithEmail(String email, String password, GSResponseListener listener) {
        GSObject parameters = new GSObject();
        parameters.put("loginID", email);
        parameters.put("password", password);

        gsAPI.sendRequest("accounts.login", parameters, true, listener, mactivity);
    }

    public void logout() {
        if (ContainerActivity.isUserConnected()) {
            User user = ContainerActivity.getCurrentUser();
            // The push id is reset to "0" on the server only when a user is connected.
            user.setPushId("0");

            String numFid = user.getCustomerId();
            String authorization = ContainerActivity.getToken();
            // The token and secret are read before gsAPI.logout and setSession(null) below; read
            // afterwards, they would come from the empty fallback session. The "Bearer " prefix
            // that setSession strips is added back here.
            String gigyaToken = "Bearer " + getSessionToken();
            String signature = getSessionSecret();

            // The outcome only reaches the log; the local clean-up below runs whatever the result.
            Datas.getInstance().submitPatchCustomer(
                    mactivity,
                    user,
                    numFid,
                    authorization,
                    gigyaToken,
                    signature,
                    new DataAndErrorCallback<User>() {
                        @Override
                        public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                            logger.d("Error : pushId not removed");
                        }

                        @Override
                        public void dataLoaded(User user) {
                            logger.d("pushId removed");
                        }
                    }
            );
        }

        // The session and the user, token and contact state are cleared even when no user was
        // connected.
        gsAPI.logout();
        gsAPI.setSession(null);
        ContainerActivity.setUser(null);
        ContainerActivity.setToken(null);
        ContainerActivity.setContactRequests(null);
        ContainerActivity.setContactHistory(null);
        // This also erases the saved UID value, the last provider and the provider flags written
        // by addSocialService.
        settings.edit().clear().apply();

        SharedPreferences preferences = mactivity.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
        preferences.edit().clear().apply();

        SharedPreferences smartparkPreferences = mactivity.getSharedPreferences("smartparkPreferences",
                Context.MODE_MULTI_PROCESS);
        smartparkPreferences.edit().clear().apply();

        // disconnect api fenvenex
        if (ContainerActivity.getFenvenexSharedAPI() != null && ContainerActivity.getFenvenexSharedAPI().isAuthenticated()) {
            // Identity is cleared only when the shared API exists and reports itself
            // authenticated.
            ContainerActivity.getFenvenexSharedAPI().getAccountManager().clearIdentity();
        }

        // disconnect web socket
        GeolocationService.getInstance().disconnectWebSocket();
    }

    public void setProfileInfo(GSResponseListener listener, Context context) {
        // Needs a current user with a non-null gender and birth date, since the gender is
        // lowercased and the date is parsed below.
        final User user = ContainerActivity.getCurrentUser();

        GSObject parameters = new GSObject();

        GSObject profile = new GSObject();

        // The username is the nickname, or the full name when the nickname is empty.
        if (StringUtils.isNotEmpty(user.getNickname()))
            profile.put("username", user.getNickname());
        else
            profile.put("username", user.getFullName());

        profile.put("gender", user.getGender().toLowerCase());
        profile.put("lastName", user.getLastName());
        profile.put("firstName", user.getFirstName());

        // The birth date is reformatted by reverseFormatDate, then split by getDateValues, and the
        // array is read as day, month and year in that order.
        int[] bday = DateUtils.getDateValues(DateUtils.reverseFormatDate(user.getBirthDate()));
        profile.put("birthDay", bday[0]);
        profile.put("birthMonth", bday[1]);
        profile.put("birthYear", bday[2]);

        profile.put("zip", user.getCityCode());

        profile.put("email", user.getEmail());

        parameters.put("profile", profile);

        if (StringUtils.isNotEmpty(settings.getString(REG_TOKEN, ""))) {
            regToken = settings.getString(REG_TOKEN, "");
            parameters.put("UID", regToken);
        }

        logger.w(parameters.toJsonString());
        gsAPI.sendRequest("accounts.setAccountInfo", parameters, true, listener, mactivity);
    }

    public void updateBookmarks(GSResponseListener listener) {

        User user = ContainerActivity.getCurrentUser();

        GSObject parameters = new GSObject();

        // The account is the one the launch reads the bookmarks from: the Gigya UID, as elsewhere.
        if (StringUtils.isNotEmpty(settings.getString(REG_TOKEN, ""))) {
            regToken = settings.getString(REG_TOKEN, "");
            parameters.put("UID", regToken);
        }
        GSObject data = new GSObject();
        // Bookmarks are sent under data.bookmarks in the form produced by BookmarksUtils.
        data.put("bookmarks", BookmarksUtils.format(user.getBookmarks()));
        parameters.put("data", data);

        gsAPI.sendRequest("accounts.setAccountInfo", parameters, true, listener, mactivity);
    }

    public void getUserInfo(GSResponseListener listener) {
        logger.d("getUserInfo");
        GSObject parameters = new GSObject();
        // No UID is sent, unlike the account requests above.
        gsAPI.sendRequest("socialize.getUserInfo", parameters, true, listener, mactivity);
    }

    public void forgotPassword(String email, GSResponseListener listener) {
        GSObject parameters = new GSObject();
        parameters.put("loginID", email);

        gsAPI.sendRequest("accounts.resetPassword", parameters, true, listener, mactivity);
    }

    public void changePassword(String gigyaId, String actualPassword, String newPassword, GSResponseListener listener) {
        GSObject parameters = new GSObject();
        // Here the UID comes from the caller, not from the saved preferences.
        parameters.put("UID", gigyaId);
        parameters.put("password", actualPassword);
        parameters.put("newPassword", newPassword);

        gsAPI.sendRequest("accounts.setAccountInfo", parameters, true, listener, mactivity);
    }

    public void setPreferences(String regToken, String provider) {
        // Each key is written by its own edit and apply.
        settings.edit().putString(REG_TOKEN, regToken).apply();
        settings.edit().putString(LAST_PROVIDER, provider).apply();
    }

    public String getProvider() {
        return settings.getString(LAST_PROVIDER, "");
    }

    public void setProvider(String provider) {
        settings.edit().putString(LAST_PROVIDER, provider).apply();
    }

    public boolean isFromSite() {
        // True when no provider is saved, as after logout clears the preferences, or when the
        // saved provider is "site".
        return StringUtils.isEmpty(getProvider()) || getProvider().equals(Provider.SITE.getName());
    }

    public void incrementLikes(int menuId, GSResponseListener listener) {
        GSObject parameters = new GSObject();
        if (StringUtils.isNotEmpty(settings.getString(REG_TOKEN, ""))) {
            regToken = settings.getString(REG_TOKEN, "");
            parameters.put("UID", regToken);
        }

        // The same menuId is sent as a string barID and an integer buttonID, so 12 becomes "12"
        // and 12, with a count of +1.
        parameters.put("barID", Integer.toString(menuId));
        parameters.put("buttonID", menuId);
        parameters.put("count", 1);

        gsAPI.sendRequest("socialize.incrementReactionsCount", parameters, true, listener, mactivity);
    }

    public void decrementLikes(int menuId, GSResponseListener listener) {
        GSObject parameters = new GSObject();
        if (StringUtils.isNotEmpty(settings.getString(REG_TOKEN, ""))) {
            regToken = settings.getString(REG_TOKEN, "");
            parameters.put("UID", regToken);
        }

        parameters.put("barID", Integer.toString(menuId));
        parameters.put("buttonID", menuId);
        // Unlike incrementLikes, this sends -1 to the same increment endpoint to take one reaction
        // away.
        parameters.put("count", -1);

        gsAPI.sendRequest("socialize.incrementReactionsCount", parameters, true, listener, mactivity);
    }
}
