package com.pritalia.ui.fragment.fenvenex;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenvenex.sdk.FenvenexSharedAPI;
import com.fenvenex.sdk.model.Authentication;
import com.fenvenex.sdk.util.SHA1Util;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.callback.LoginIncitationCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.bean.LoginIncitationPageBean;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.LoginIncitationPageUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;

/**
 * Fenvenex fragment (chat)
 */
public class FenvenexFragment extends URContainerFragment implements FenvenexSharedAPI.FenvenexAPILoginResponseHandler {

    /**
     * global fenvenex object
     */
    private FenvenexSharedAPI fenvenexSharedAPI;

    /**
     * Screen name reported to analytics; changing it splits the tracked history for this screen.
     */
    @Override
    protected String getAnalyticsName() {
        return "Question/Chat";
    }
    @Override
    public void onStart() {
        super.onStart();
        // if the user is not connected
        if (!ContainerActivity.isUserConnected()) {
            // launch login incitation views
            List<LoginIncitationPageBean> pages = LoginIncitationPageUtils.createFenvenexPages(getContext());
            // Guests get the login incitation pages instead of the chat; only cancelling leaves
            // the screen, since register and login do nothing here.
            showLoginIncitation(pages, Const.LOGIN_FENVENEX, new LoginIncitationCallback() {
                @Override
                public void onRegister() {

                }

                @Override
                public void onLogin() {

                }

                @Override
                public void onCancel() {
                    // get back to the main container activity
                    startActivity(new Intent(getContext(), ContainerActivity.class));
                    // Finishes the hosting activity so back navigation does not return to a chat
                    // screen the user cannot use.
                    getActivity().finish();
                }
            });
        }
        else {
            // get the instance
            fenvenexSharedAPI = ContainerActivity.getFenvenexSharedAPI();
            // if the user is not authenticated on Fenvenex yet
            if (!fenvenexSharedAPI.isAuthenticated()) {
                // create the authentication object
                User user = ContainerActivity.getCurrentUser();
                // The customer id is both the Fenvenex user id and the last part of the hashed
                // token, so both must come from the same value.
                String userId = user.getCustomerId();
                String fenvenexApiKey = Centre.getInstance().getConfig().getFenvenexApiKey();
                String fenvenexApiSecret = Centre.getInstance().getConfig().getFenvenexApiSecret();
                String fenvenexBussinessId = Centre.getInstance().getConfig().getFenvenexBusinessid();
                // The nonce is the current time in milliseconds as decimal text, for example
                // "1500000000000"; the same string goes into the token and the authentication
                // object.
                String nonce = ""+ Calendar.getInstance().getTimeInMillis();
                // The token may be null if hashing throws; it is still passed to authenticate, and
                // that call then reports success or failure through this fragment's callbacks.
                String token = computeToken(fenvenexApiSecret,nonce,userId);
                // build the authentication with the computed token
                Authentication fenvenexAuthentication = new Authentication(fenvenexApiKey, nonce , token, userId, fenvenexBussinessId, null);
                // Fenvenex authentication
                fenvenexSharedAPI.authenticate(fenvenexAuthentication,this);
            }
            else
                launchConversation();
        }

    }
    @Override
    public int getMainLayoutId() {
        return R.layout.fenvenex;
    }

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.menu_fenvenex);
    }

    @Override
    protected void afterSetContentView() {
        // nothing
    }

    /**
     * Fenvenex callback - we are connected
     * @param api fenvenex object
     * @param token token
     */
    @Override
    public void onLoginSuccess(FenvenexSharedAPI api, String token) {
        // fetch unread messages count
        fetchUnread();
        // launch the conversation, unless the user has left the chat meanwhile (its container
        // goes with this fragment's view; onStart launches it on return)
        if (getView() != null)
            launchConversation();
    }

    /**
     * Fenvenex callback - login problem
     * @param api fenvenex object
     */
    @Override
    public void onLoginFailed(FenvenexSharedAPI api) {
        // display message
        if (getActivity() != null)
            Toast.makeText(getActivity(), "Login failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * get unread messages count
     */
    private void fetchUnread() {
        // Only the error path of the unread count is acted on; the count itself is dropped.
        fenvenexSharedAPI.getUnreadCount(new FenvenexSharedAPI.FenvenexAPIUnreadCountResponseHandler() {
            @Override
            public void onUnreadCountResponseReceived(FenvenexSharedAPI api, int ignored) {
            }

            // The callback may arrive after the fragment has left its activity, hence the null
            // check before showing a toast.
            @Override
            public void onUnreadCountResponseError(FenvenexSharedAPI api) {
                // problem
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Error retrieving unread count", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * launch the conversation
     */
    private void launchConversation() {
        // prepare the fragment
        fenvenexSharedAPI.getUIManager().prefillMessage("")
                .hint(getString(R.string.android_fenvenex_hint))
                .attachFragmentToActivity(getActivity(), R.id.fenvenex_container);
    }

    /**
     * compute a token
     * @param apiSecret the secret
     * @param nonce the nonce
     * @param customerId the customer id
     * @return the SHA1 digest, or null if it could not be computed
     */
    private String computeToken(String apiSecret, String nonce, String customerId) {
        // Stays null when either exception is thrown, so callers must accept a null token.
        String result = null;
        try {
            // The digest input is the secret, nonce and customer id joined with no separator, in
            // that order; any change in order gives a different token.
            result = SHA1Util.SHA1(apiSecret + nonce + customerId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
