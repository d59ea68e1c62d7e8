package com.pritalia.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pritalia.Const;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.Preferences;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.bean.UserPositions;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.FormActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.activity.splash.SplashActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.webservice.WebserviceUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the customer webservice calls for one activity. Each authenticated call sends the shared
 * token from ContainerActivity.getToken() along with this instance's "Bearer " token and secret,
 * so ContainerActivity holds the token shared across calls.
 */
public class URAPIManager {

    private SharedPreferences settings;
    private Activity mactivity;
    /**
     * token is the token passed to the constructor, sent raw when a new token is requested.
     * tokenWithPrefix is the same value with "Bearer " in front, sent with every later call.
     */
    private String token, tokenWithPrefix, numFid, secret;
    private static final Logger logger = Logger.getLogger(URAPIManager.class);
    private Datas URapi = Datas.getInstance();
    public static final String TOKEN_PREFIXE = "Bearer ";
    private static final String AUTH_PREFIXE = "Basic ";

    public URAPIManager(Activity activity, String customerId, String tok, String sec) {
        this.mactivity = activity;
        this.numFid = customerId;
        this.token = tok;
        // The prefix is added once here. Callers pass the raw token, or the header value gets
        // "Bearer " twice.
        this.tokenWithPrefix = TOKEN_PREFIXE + tok;
        this.secret = sec;
        // The flags read and written here live in "appPreferences". Mode 0 is MODE_PRIVATE.
        this.settings = activity.getSharedPreferences("appPreferences", 0);
    }

    /**
     * show a dialog with an error message
     *
     * @param errorCode the error code
     */
    private void showErrorDialog(int errorCode) {
        // The cast assumes the activity is a URActivity. With no current fragment, the error is
        // dropped without a dialog.
        URFragment f = ((URActivity) mactivity).getCurrentFragment();
        if (f != null) {
            f.showWebServiceError(errorCode, null);
        }
    }

    /**
     * launch the preHome
     */
    private void launchPreHome(){
        Intent intent = new Intent(mactivity, PreHomeActivity.class);
        // A deep link on the current intent is forwarded, so PreHome can still act on it after an
        // error.
        if (mactivity.getIntent() != null && mactivity.getIntent().getData() != null) {
            intent.setData(mactivity.getIntent().getData());
        }
        mactivity.startActivity(intent);
    }

    /**
     * deal to specific behavior in case of error
     *
     * @param errorCode the error code
     */
    private void errorBehavior(int errorCode) {
        // Splash has no screen to show an error on, so it only moves on to PreHome. Any activity
        // type not listed here ignores the error.
        if (mactivity instanceof SplashActivity) {
            launchPreHome();
        } else if (mactivity instanceof PreHomeActivity || mactivity instanceof FormActivity) {
            showErrorDialog(errorCode);
        } else if (mactivity instanceof ContainerActivity) {
            // PreHome is started first and then the dialog is shown on the current fragment. If
            // that fragment is gone, no dialog appears.
            launchPreHome();
            showErrorDialog(errorCode);
        }
    }

    /**
     * ask for a new authentication token from the webservices
     */
    public void getNewToken() {
        // The parameter order and names must match what submitGetToken expects. Values are
        // URL-encoded as UTF-8.
        List<BasicNameValuePair> parametters = new LinkedList<>();
        parametters.add(new BasicNameValuePair("customerId", numFid));
        parametters.add(new BasicNameValuePair("gigya_token",token));
        parametters.add(new BasicNameValuePair("secret", secret));
        String paramsStr = URLEncodedUtils.format(parametters, "utf-8");
        URapi.submitGetToken(mactivity, paramsStr, new DataAndErrorCallback<JSONObject>(){
            @Override
            public void dataLoadingFailed(boolean noInternetError,String errMsg) {
                logger.e("Error ws : getToken, " + errMsg);
                errorBehavior(Const.UR_WEBSERVICE_ERROR_GET_TOKEN);
            }

            @Override
            public void dataLoaded(JSONObject data) {
                try {
                    // The returned token is stored with the "Basic " prefix. All later calls pass
                    // it as-is, so it is never prefixed again downstream.
                    String token = AUTH_PREFIXE + data.getString("token");
                    ContainerActivity.setToken(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }});
    }

    /**
     * ask for a new authentication token from the webservices then update the user
     *
     * @param user      the user
     * @param mCallBack the objectLoadingCallBack
     */
    public void getToken(final User user, final DataAndErrorCallback<User> mCallBack) {
        List<BasicNameValuePair> parametters = new LinkedList<BasicNameValuePair>();
        parametters.add(new BasicNameValuePair("customerId", numFid));
        parametters.add(new BasicNameValuePair("gigya_token",token));
        parametters.add(new BasicNameValuePair("secret", secret));
        String paramsStr = URLEncodedUtils.format(parametters, "utf-8");
        URapi.submitGetToken(mactivity, paramsStr, new DataAndErrorCallback<JSONObject>(){
            @Override
            public void dataLoadingFailed(boolean noInternetError, String errMsg) {
                logger.e("Error ws : getToken, " + errMsg);
                errorBehavior(Const.UR_WEBSERVICE_ERROR_GET_TOKEN);
            }

            @Override
            public void dataLoaded(JSONObject data) {
                try {
                    String token = AUTH_PREFIXE + data.getString("token");
                    ContainerActivity.setToken(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mCallBack.dataLoadingFailed(false, e.getMessage());
                    return;
                }

                // This runs only once the token has been parsed and stored.
                updateUser(user, mCallBack);
                // This runs alongside updateUser, not after it. The two requests can finish in
                // either order.
                getUserPreferences(new DataAndErrorCallback<Preferences>() {
                    @Override
                    public void dataLoadingFailed(boolean noInternetError, String errMsg) {
                        logger.e("Error getUserPreferences : " + errMsg);
                    }

                    @Override
                    public void dataLoaded(Preferences data) {
                        // These three keys are the local copy that the change*Preferences methods
                        // read back. Keep the key names identical in both places.
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("mmDisclaimerAccepted", data.isMmDisclaimerAccepted());
                        editor.putBoolean("mmLocalisationAccepted", data.isMmLocalisationAccepted());
                        editor.putBoolean("mmVisibilityAuto", data.isMmVisibilityAuto());
                        editor.apply();
                    }
                });
            }
        });
    }

    /**
     * update user and get the new user form webservices
     *
     * @param user      the user
     * @param mCallBack the objectLoadingCallBack
     */
    public void updateUser(final User user, final DataAndErrorCallback<User> mCallBack) {
        // The token is read once and reused for the patch, get-customer and get-profile calls in
        // this chain.
        final String auth = ContainerActivity.getToken();
        // With no token yet, a new one is fetched and this method runs again from getToken.
        if (StringUtils.isEmpty(auth)) {
            getToken(user, mCallBack);
        } else {
            // Each step runs only after the previous one succeeds: patch, then get customer, then
            // get profile. The patch and get-customer failures go to errorBehavior and never reach
            // mCallBack. Only a profile failure is passed to mCallBack.
            URapi.submitPatchCustomer(mactivity,user , numFid, auth, tokenWithPrefix, secret, new DataAndErrorCallback<User>(){
                @Override
                public void dataLoadingFailed(boolean noInternetError, String errMsg) {
                    logger.e("submitPatchCustomer error : " + errMsg);
                    errorBehavior(Const.UR_WEBSERVICE_ERROR_PATCH_CUSTOMER);
                }

                @Override
                public void dataLoaded(User data) {
                    URapi.submitGetCustomer(mactivity, numFid, auth, tokenWithPrefix, secret, new DataAndErrorCallback<User>(){
                        @Override
                        public void dataLoadingFailed(boolean noInternetError, String errMsg) {
                            logger.e("submitGetCustomer error : " + errMsg);
                            errorBehavior(Const.UR_WEBSERVICE_ERROR_GET_CUSTOMER);
                        }

                        @Override
                        public void dataLoaded(User data) {
                            // The user from get-customer is stored globally. mCallBack receives
                            // the profile user instead.
                            ContainerActivity.setUser(data);

                            //pushId update ?
                            URapi.submitGetProfile(mactivity, numFid, auth, tokenWithPrefix, secret, new DataAndErrorCallback<User>(){
                                @Override
                                public void dataLoadingFailed(boolean noInternetError, String errMsg) {
                                    mCallBack.dataLoadingFailed(noInternetError, errMsg);
                                }

                                @Override
                                public void dataLoaded(User user) {
                                    String customerPushId = user.getPushId();
                                    String pushId = WebserviceUrlBuilder.getDeviceId();
                                    // The push id is patched only when both ids are non-empty and
                                    // they differ. For example, a stored "a1" with device "b2" is
                                    // patched, while an empty stored id is left alone.
                                    if (StringUtils.isNotEmpty(customerPushId) && StringUtils.isNotEmpty(pushId) && !customerPushId.equals(pushId)) {
                                        logger.d("Change pushId");
                                        user.setPushId(pushId);
                                        // This patch is sent with the current global token, not
                                        // the captured auth, and its result is not awaited before
                                        // mCallBack runs.
                                        URapi.submitPatchCustomer(mactivity, user, numFid, ContainerActivity.getToken(), tokenWithPrefix, secret, null);
                                    }
                                    mCallBack.dataLoaded(user);
                                }});
                        }});
                }});
        }
    }

    /**
     * ask for the user's contact list
     *
     * @param mCallBack the objectLoadingCallBack
     */
    public void getUserContacts(final DataAndErrorCallback<List<User>> mCallBack) {
        // With no current user, no request is made and mCallBack is never called.
        if (ContainerActivity.getCurrentUser() != null) {
            String cId = Integer.toString(ContainerActivity.getCurrentUser().getCenterId());
            JSONObject json = new JSONObject();
            try {
                json.put("centerId", cId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<BasicNameValuePair> parametters = new LinkedList<BasicNameValuePair>();
            parametters.add(new BasicNameValuePair("identifiant", numFid));
            // The center id goes inside a JSON string, for example {"centerId":"12"}, which is
            // then URL-encoded as the "json" parameter.
            parametters.add(new BasicNameValuePair("json", json.toString()));
            String paramsStr = URLEncodedUtils.format(parametters, "utf-8");
            URapi.submitGetUserContacts(mactivity, numFid,paramsStr,ContainerActivity.getToken(), tokenWithPrefix,secret, mCallBack);
        }
    }

    /**
     * ask for another user's contact list
     *
     * @param customerId the customerId
     * @param mCallBack  the objectLoadingCallBack
     */
    public void getUserContacts(String customerId, final DataAndErrorCallback<List<User>> mCallBack) {
        String cId = Integer.toString(ContainerActivity.getCurrentUser().getCenterId());
        JSONObject json = new JSONObject();
        try {
            json.put("centerId", cId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<BasicNameValuePair> parametters = new LinkedList<BasicNameValuePair>();
        parametters.add(new BasicNameValuePair("identifiant", numFid));
        parametters.add(new BasicNameValuePair("json", json.toString()));
        String paramsStr = URLEncodedUtils.format(parametters, "utf-8");
        URapi.submitGetUserContacts(mactivity, customerId, paramsStr, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
    }

    /**
     * ask user's social domain friends to the WS
     *
     * @param  siteId the siteId
     * @param mCallBack the callback
     */
    public void getUserFriends(String siteId, final DataAndErrorCallback<List<User>> mCallBack) {

        List<BasicNameValuePair> parametters = new LinkedList<BasicNameValuePair>();
        // The provider list goes as one comma-separated value; the encoding turns the commas into
        // %2C.
        parametters.add(new BasicNameValuePair("enabledProviders", "facebook,twitter,googleplus"));
        parametters.add(new BasicNameValuePair("siteUsersOnly", "true"));
        parametters.add(new BasicNameValuePair("siteId", siteId));
        parametters.add(new BasicNameValuePair("include_data", "profile,isPendingContactRequest"));

        String paramsStr = URLEncodedUtils.format(parametters, "utf-8");
        URapi.submitGetUserFriends(mactivity, numFid, paramsStr, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
    }

    /**
     * API call to share localisation location to local merchants
     *
     * @param hasAccepted if user has accepted localisation or not
     * @param mCallBack the callback
     */
    public void changeUserLocalisationPreferences(final boolean hasAccepted, DataAndErrorCallback<Preferences> mCallBack){

        //get needed preferences
        boolean mmdisclaimer = false;
        if(settings.contains("mmDisclaimerAccepted") && settings.getBoolean("mmDisclaimerAccepted", false)){
            mmdisclaimer = true;
        }

        boolean mmvisibilityauto = false;
        if(settings.contains("mmVisibilityAuto") && settings.getBoolean("mmVisibilityAuto", false)){
            mmvisibilityauto = true;
        }

        JSONObject json = new JSONObject();
        try{
            json.put("mmDisclaimerAccepted", mmdisclaimer);
            // The changed flag is sent as the string "true" or "false", while the stored flags are
            // sent as JSON booleans.
            json.put("mmLocalisationAccepted", (hasAccepted) ? "true" : "false");
            json.put("mmVisibilityAuto", mmvisibilityauto);
            json.put("customerId", numFid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        URapi.changePreferences(mactivity, numFid, json.toString(), ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);

    }

    /**
     * API call to share localisation location to local merchants (about visibility)
     *
     * @param visibility if user want to be visible or not
     * @param mCallBack the callback
     */
    public void changeUserVisibilityPreferences(final boolean visibility, DataAndErrorCallback<Preferences> mCallBack){

        //get needed preferences
        boolean mmdisclaimer = false;
        if(settings.contains("mmDisclaimerAccepted") && settings.getBoolean("mmDisclaimerAccepted", false)){
            mmdisclaimer = true;
        }

        boolean mmlocalisationaccepted = false;
        if(settings.contains("mmLocalisationAccepted") && settings.getBoolean("mmLocalisationAccepted",false)){
            mmlocalisationaccepted = true;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("mmDisclaimerAccepted", mmdisclaimer);
            json.put("mmLocalisationAccepted", mmlocalisationaccepted);
            json.put("mmVisibilityAuto", (visibility) ? "true" : "false");
            json.put("customerId", numFid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        URapi.changePreferences(mactivity, numFid, json.toString(), ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);

    }

    /**
     * API call to share localisation location to local merchants (about disclaimer)
     *
     * @param hasAccepted if user has agreed disclaimer or not
     * @param mCallBack the callback
     */
    public void changeUserDisclaimerPreferences(final boolean hasAccepted, DataAndErrorCallback<Preferences> mCallBack){

        //get needed preferences
        boolean mmlocalisationaccepted = true;
        if(!hasAccepted && (!settings.contains("mmLocalisationAccepted") || !settings.getBoolean("mmLocalisationAccepted",false))){
            mmlocalisationaccepted = false;
        }

        boolean mmvisibilityauto = false;
        if(settings.contains("mmVisibilityAuto") && settings.getBoolean("mmVisibilityAuto", false)){
            mmvisibilityauto = true;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("mmDisclaimerAccepted", (hasAccepted) ? "true" : "false");
            json.put("mmLocalisationAccepted", mmlocalisationaccepted);
            json.put("mmVisibilityAuto", mmvisibilityauto);
            json.put("customerId", numFid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        URapi.changePreferences(mactivity, numFid, json.toString(), ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);

    }

    /**
     * API call to get user localisation preferences
     *
     * @param mCallBack the listener for listening loading,error,callback
     */
    public void getUserPreferences(DataAndErrorCallback<Preferences> mCallBack) {
        URapi.getPreferences(mactivity, numFid, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
    }

    /**
     * ask for a contact info from the webservices
     *
     * @param  contactId the contactId
     * @param mCallBack the callback
     */
    public void getContactInfo(String contactId, DataAndErrorCallback<User> mCallBack) {

        List<BasicNameValuePair> parametters = new LinkedList<BasicNameValuePair>();
        parametters.add(new BasicNameValuePair("identifiant", contactId));
        parametters.add(new BasicNameValuePair("include_data", "isSubscribedTo,isSubscribedBy,isContact,isPendingContactRequest"));

        String paramsStr = URLEncodedUtils.format(parametters, "utf-8");
        URapi.submitGetContactInfo(mactivity, contactId, paramsStr, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);

    }

    /**
     * ask for the user's friend requests
     *
     * @param mCallBack the objectLoadingCallBack
     */
    public void getUserFriendRequests(final DataAndErrorCallback<JSONObject> mCallBack) {
        URapi.submitGetUserFriendRequests(mactivity, numFid, ContainerActivity.getToken(), tokenWithPrefix, secret , mCallBack);
    }

    /**
     * accept the user's friend requests
     *
     * @param  initiatorNumFid the initiatorNumFid
     * @param mCallBack the objectLoadingCallBack
     */
    public void acceptUserFriendRequests(String initiatorNumFid, final DataAndErrorCallback<JSONObject> mCallBack) {
        URapi.submitAcceptUserFriendRequests(mactivity, numFid, initiatorNumFid, ContainerActivity.getToken(), tokenWithPrefix, secret , mCallBack);
    }

    /**
     * deny the user's friend requests
     *
     * @param  initiatorNumFid the initiatorNumFid
     * @param mCallBack the objectLoadingCallBack
     */
    public void denyUserFriendRequests(String initiatorNumFid, final DataAndErrorCallback<JSONObject> mCallBack) {
        URapi.submitDenyUserFriendRequests(mactivity, numFid, initiatorNumFid, ContainerActivity.getToken(), tokenWithPrefix, secret , mCallBack);
    }

    /**
     * ask for the user's friendship history
     *
     * @param mCallBack the objectLoadingCallBack
     */
    public void getUserFriendshipHistory(final DataAndErrorCallback<JSONObject> mCallBack) {
        URapi.submitGetUserFriendshipHistory(mactivity, numFid, ContainerActivity.getToken(), tokenWithPrefix, secret , mCallBack);
    }

    /**
     * ask for the user's friend requests
     *
     * @param mCallBack the objectLoadingCallBack
     */
    public void getMyFriendRequests(final DataAndErrorCallback<List<ContactRequest>> mCallBack) {
        URapi.submitGetMyFriendRequests(mactivity, numFid, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
    }

    /**
     * do a contact action: add (1) or delete (2) contact
     *
     * @param contactAction the contactAction
     * @param  contactsNumFid the contact's customer id
     * @param mCallBack the callback
     */
    public void processContactAction(int contactAction, String contactsNumFid, DataAndErrorCallback<JSONObject> mCallBack) {
        String cId = Integer.toString(ContainerActivity.getCurrentUser().getCenterId());
        JSONObject json = new JSONObject();
        try {
            json.put("centerId", cId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Here the JSON is passed as the raw body string, not URL-encoded as in getUserContacts.
        String paramsStr = json.toString();

        switch (contactAction) {
            case Const.ADD_CONTACT:
                URapi.addContact(mactivity, numFid, contactsNumFid, paramsStr, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
                break;
            case Const.DELETE_CONTACT:
                URapi.deleteContact(mactivity, numFid, contactsNumFid, paramsStr, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallBack);
                break;
        }
    }

    /**
     * API call to get all active positions
     *
     * @param mCallback the object to call at the end
     */
    public void getAllUsersPositions(DataAndErrorCallback<UserPositions> mCallback) {
        // This requires ContainerActivity.getCurrentUser() to be non-null.
        String cId = Integer.toString(ContainerActivity.getCurrentUser().getCenterId());
        List<BasicNameValuePair> parametters = new LinkedList<BasicNameValuePair>();
        parametters.add(new BasicNameValuePair("centerId", cId));
        parametters.add(new BasicNameValuePair("identifiant", numFid));
        String paramsStr = URLEncodedUtils.format(parametters, "utf-8");

        URapi.getActivePositions(mactivity, numFid, paramsStr, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
    }

    /**
     * API call for searching users
     *
     * @param string the string to use in search
     */
    public void searchUser(String string, DataAndErrorCallback<List<User>> mCallback) {
        // The search is scoped to the current user's center, and it requires a current user.
        String centerId = Integer.toString(ContainerActivity.getCurrentUser().getCenterId());

        URapi.searchUser(mactivity, centerId, string, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
    }

    /**
     * API call for deleting a user
     *
     * @param mCallback the object to call at the end
     */
    public void deleteUser(DataAndErrorCallback<User> mCallback) {
        URapi.deleteCustomer(mactivity, numFid, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
    }

    /**
     * API call for getting all the user likes
     */
    public void getUserLikes() {
        getRetailerLikes(numFid, new DataAndErrorCallback<JSONObject>() {
            @Override
            public void dataLoadingFailed(boolean noInternetError, String errMsg) {
                logger.e("Error getRetailerLikes : " + errMsg);
            }

            @Override
            public void dataLoaded(JSONObject data) {
                JSONArray likesJson = data.optJSONArray("objects");
                // An empty or missing "objects" array leaves the user's existing favourites
                // unchanged rather than clearing them.
                if (likesJson != null && likesJson.length() > 0) {
                    List<Integer> likes = new ArrayList<Integer>();
                    for (int i = 0; i < likesJson.length(); i++) {
                        try {
                            JSONObject objectJson = (JSONObject) likesJson.get(i);
                            // An entry without retailerId defaults to -1 and is skipped. A
                            // non-object entry throws and is skipped too.
                            int retailerId = objectJson.optInt("retailerId", -1);
                            if (retailerId != -1)
                                likes.add(retailerId);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // This assumes a current user is still set when the response arrives.
                    ContainerActivity.getCurrentUser().setFavoriteRetailers(likes);
                }

            }
        });

        getProductLikes(numFid, new DataAndErrorCallback<JSONObject>() {
            @Override
            public void dataLoadingFailed(boolean noInternetError, String errMsg) {
                logger.e("Error getProductLikes : " + errMsg);
            }

            @Override
            public void dataLoaded(JSONObject data) {
                JSONArray likesJson = data.optJSONArray("objects");
                if (likesJson != null && likesJson.length() > 0) {
                    // Product likes are grouped by retailer. For example, (5,10),(5,11),(7,3)
                    // gives {5:[10,11], 7:[3]}. Duplicates are kept.
                    Map<Integer, List<Integer>> likes = new HashMap<Integer, List<Integer>>();
                    for (int i = 0; i < likesJson.length(); i++) {
                        try {
                            JSONObject objectJson = (JSONObject) likesJson.get(i);
                            int retailerId = objectJson.optInt("retailerId", -1);
                            int productId = objectJson.optInt("productRef", -1);
                            // An entry is dropped if either id is missing.
                            if (retailerId != -1 && productId != -1) {
                                if (!likes.containsKey(retailerId)) {
                                    List<Integer> productIds = new ArrayList<Integer>();
                                    productIds.add(productId);
                                    likes.put(retailerId, productIds);
                                } else {
                                    List<Integer> productIds = likes.get(retailerId);
                                    productIds.add(productId);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    ContainerActivity.getCurrentUser().setFavoriteProducts(likes);
                }

            }
        });
    }

    /**
     * API call for adding a retailer like
     *
     * @param retailerId the retailer Id
     * @param mCallback  the object to call at the end
     */
    public void addRetailerLike(int retailerId, DataAndErrorCallback<JSONObject> mCallback) {

        URapi.addRetailerLike(mactivity, retailerId, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
    }

    /**
     * API call for removing a retailer like
     *
     * @param retailerId the retailer Id
     * @param mCallback  the object to call at the end
     */
    public void removeRetailerLike(int retailerId, DataAndErrorCallback<JSONObject> mCallback) {

        URapi.removeRetailerLike(mactivity, retailerId, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
    }

    /**
     * API call for getting the retailer likes
     *
     * @param numFid the customer Id
     * @param mCallback the object to call at the end
     */
    public void getRetailerLikes(String numFid, DataAndErrorCallback<JSONObject> mCallback){
        URapi.getRetailerLikes(mactivity, numFid, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
    }

    /**
     * API call for adding a product like
     *
     * @param retailerId the retailer Id
     * @param productId  the product Id
     * @param mCallback  the object to call at the end
     */
    public void addProductLike(int retailerId, int productId, DataAndErrorCallback<JSONObject> mCallback) {
        URapi.addProductLike(mactivity, retailerId, productId, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
    }

    /**
     * API call for removing a product like
     *
     * @param retailerId the retailer Id
     * @param productId  the product Id
     * @param mCallback  the object to call at the end
     */
    public void removeProductLike(int retailerId, int productId, DataAndErrorCallback<JSONObject> mCallback) {
        URapi.removeProductLike(mactivity, retailerId, productId, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
    }

    /**
     * API call for getting the product likes
     *
     * @param numFid the customer Id
     * @param mCallback the object to call at the end
     */
    public void getProductLikes(String numFid, DataAndErrorCallback<JSONObject> mCallback) {
        URapi.getProductLikes(mactivity, numFid, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
    }

    /**
     * API call for getting all likes
     *
     * @param numFid the customer Id
     * @param mCallback the object to call at the end
     */
    public void getAllLikes(String numFid, DataAndErrorCallback<JSONObject> mCallback) {
        URapi.getAllLikes(mactivity, numFid, ContainerActivity.getToken(), tokenWithPrefix, secret, mCallback);
    }
}
