/*
 * Shows an email-and-password login screen inside the pre-home activity, validates both fields,
 * and signs the user in through two chained requests. First the Gigya manager checks the
 * credentials. On success, the UID from its reply, together with the manager's session token and
 * secret, goes to the data manager's logUser. The LoginResponse from logUser supplies the user and
 * the authorization token. These are stored through ContainerActivity's static setters and in
 * private shared preferences, after which ContainerActivity starts and the current activity
 * finishes. Fields are validated on submit and again when each field loses focus, and each error
 * shown also sends a GAUtils event.
 */
package com.pritalia.ui.fragment.prehome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.google.gson.Gson;
import com.pritalia.R;
import com.pritalia.datas.bean.LoginResponse;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.bean.WebServiceError;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.OrchestratorAPIService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

/**
 * Acts as both the password field's keyboard-action listener and the focus listener for both
 * fields; afterSetContentView registers it on them.
 */
public class LoginFragment extends ConnectionFragment implements TextView.OnEditorActionListener, View.OnFocusChangeListener {

    private static final Logger LOGGER = Logger.getLogger(LoginFragment.class);

    /**
     * These are filled by ButterKnife.bind in afterSetContentView and are unusable before that
     * call.
     */
    @BindView(R.id.form_email_login_input)
    EditText memail;
    @BindView(R.id.form_password_login_input)
    EditText mpassword;
    @BindView(R.id.form_register_section)
    LinearLayout msection;
    @BindView(R.id.form_subtitle)
    TextView msubtitle;
    @BindView(R.id.form_email_login_text_input_layout)
    TextInputLayout mEmailTextInputLayout;
    @BindView(R.id.form_password_login_text_input_layout)
    TextInputLayout mPasswordTextInputLayout;

    @Override
    protected String getAnalyticsName() {
        return "My_Account/Login/Home";
    }

    @Override
    protected void afterSetContentView() {
        super.afterSetContentView();

        View v = getMainLayout();
        // Binding has to come first, because each following line dereferences a bound field;
        // getMainLayout provides the root view that the binding searches.
        ButterKnife.bind(this, v);

        //Gestion des differents éléments de la page
        msection.setVisibility(View.GONE);
        msubtitle.setText(R.string.prehome_form_login_subtitle);
        mpassword.setOnEditorActionListener(this);
        mpassword.setTypeface(Typeface.DEFAULT);
        // Both fields report focus loss to onFocusChange, which validates whichever field was
        // left.
        memail.setOnFocusChangeListener(this);
        mpassword.setOnFocusChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((PreHomeActivity) getActivity()).showActionBar();

        getActivity().setTitle(getString(R.string.prehome_form_login_title));
    }

    /**
     * Display the forgotten page
     */
    @OnClick(R.id.form_password_forgotten)
    void forgotClick() {
        ((PreHomeActivity) getActivity()).changeMainFragment(new ForgottenPasswordFragment(), true, true);
    }

    /**
     * Validate the form and log in with email and password
     */
    @OnClick(R.id.form_login_button)
    void emailClick() {
        final String email = memail.getText().toString();
        String password = mpassword.getText().toString();

        // Old errors are cleared first, so only the result of the first failing check below is
        // shown.
        mEmailTextInputLayout.setError(null);
        mPasswordTextInputLayout.setError(null);

        // The checks run in order: empty email, malformed email, empty password. For example, an
        // empty email stops at the first check and the password is never examined. The network
        // login starts only when all three pass.
        if (StringUtils.isEmpty(email)) {
            displayEmailError(getString(R.string.prehome_form_account_email_empty));
        } else if (StringUtils.isEmailInvalid(email)) {
            displayEmailError(getString(R.string.prehome_form_account_email_error));
        } else if (StringUtils.isEmpty(password)) {
            displayPasswordError(getString(R.string.prehome_form_account_password_empty));
        } else {
            // The progress indicator spans both requests; the hideProgress calls that end it are
            // inside the callbacks below.
            showProgress();
            GAUtils.sendEvent(mGATrackers, "My_Account/Login", "Confirm", "email");
            gigyaManager.loginWithEmail(email, password, new GSResponseListener() {
                @Override
                public void onGSResponse(String method, GSResponse response, Object context) {
                    // A nonzero Gigya error code means the credential check did not succeed, and 0
                    // continues to the UID lookup.
                    int error = response.getErrorCode();
                    if (error != 0) {
                        LOGGER.e("Requ\u00c3\u00aate \u00c3\u00a9chou\u00c3\u00a9e : email login" + response);
                        // Code 403042 hides the progress and shows the login error text under the
                        // email field; any other nonzero code goes to showWebServiceError with no
                        // extra payload.
                        if (error == 403042) {
                            hideProgress();
                            LOGGER.e("ERROR:403042");
                            displayEmailError(getString(R.string.prehome_form_login_error));
                        } else {
                            showWebServiceError(error, null);
                        }
                    } else {
                        String uid = null;
                        try {
                            // The reply data is re-serialised and parsed as JSON only to read UID.
                            // If parsing fails, the exception is printed and uid stays null.
                            JSONObject result = new JSONObject(response.getData().toJsonString());
                            uid = result.optString("UID");
                            String provider = GigyaManager.Provider.SITE.getName();
                            // The UID and the SITE provider name are passed to the Gigya manager
                            // before the backend login starts.
                            gigyaManager.setPreferences(uid, provider);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Without a UID the backend call is skipped and the login error is shown
                        // on the email field instead.
                        if (StringUtils.isNotEmpty(uid)) {
                            // The session token and secret are read from gigyaManager after its
                            // login has answered, so this call depends on that first step having
                            // succeeded.
                            mdataManager.logUser(gigyaManager.getSessionToken(), gigyaManager.getSessionSecret(), uid)
                                    .subscribe(new Subscriber<LoginResponse>() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            hideProgress();
                                            // Failures that are not HTTP errors report 500. For an
                                            // HTTP failure the response code is used, and it is
                                            // replaced by the status in the parsed error body when
                                            // one is found. For example, code 400 with a body
                                            // status of 401 reports 401.
                                            int statusCode = 500;
                                            if (e instanceof HttpException) {
                                                statusCode = ((HttpException) e).code();
                                                WebServiceError errorBody = OrchestratorAPIService.Factory.getError((HttpException) e);
                                                if (errorBody != null) {
                                                    statusCode = errorBody.getStatus();
                                                }
                                            }
                                            showWebServiceError(statusCode, null);
                                        }

                                        @Override
                                        public void onNext(LoginResponse response) {
                                            //Récupération des informations client + token
                                            User user = response.getCustomer();
                                            // The user and token are handed to ContainerActivity's
                                            // static setters and are also persisted to preferences
                                            // below.
                                            ContainerActivity.setUser(user);
                                            ContainerActivity.setToken(response.getSession().getAuthorization());

                                            // The user is stored as Gson JSON text, because shared
                                            // preferences hold only simple values such as strings.
                                            Gson gson = new Gson();
                                            String userJson = gson.toJson(user);

                                            // apply writes the preferences asynchronously, so
                                            // saving them does not block the main thread before
                                            // the next activity starts.
                                            SharedPreferences prefs = getContext().getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE);
                                            prefs.edit()
                                                    .putString("com.pritalia.fidelite.SHARED_PREF_AUTHORIZATION", response.getSession().getAuthorization())
                                                    .putString("com.pritalia.fidelite.SHARED_PREF_USER", userJson)
                                                    .apply();

                                            //Connexion terminée
                                            hideProgress();
                                            //Affichage de la homepage
                                            Intent detailIntent = new Intent(getActivity(), ContainerActivity.class);
                                            // CLEAR_TOP together with SINGLE_TOP reuses a
                                            // ContainerActivity already in the task and removes
                                            // the activities above it, instead of stacking a
                                            // second instance.
                                            detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(detailIntent);
                                            // Finishing the host activity closes the pre-home
                                            // screens, so the back button does not return to this
                                            // login form.
                                            getActivity().finish();
                                        }
                                    });
                        } else {
                            LOGGER.e("ERROR");
                            mEmailTextInputLayout.setError(getString(R.string.prehome_form_login_error));
                            displayEmailError(getString(R.string.prehome_form_login_error));
                        }
                    }
                }
            });
        }

    }

    @Override
    public boolean onEditorAction(TextView TextView, int actionId, KeyEvent event) {
        // Only the Done action submits the form; every other action ID falls through without doing
        // anything.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                LOGGER.d("Click sur ok");
                emailClick();
                break;
        }
        // Returning false leaves the action unconsumed, so the text view's default handling still
        // runs; for Done, that hides the soft keyboard.
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Validation runs only when a field loses focus; gaining focus leaves any existing error
        // in place.
        if (!hasFocus && view == memail) {
            String email = memail.getText().toString();
            if (StringUtils.isEmpty(email)) {
                displayEmailError(getString(R.string.prehome_form_account_email_empty));
            } else if (StringUtils.isEmailInvalid(email)) {
                displayEmailError(getString(R.string.prehome_form_account_email_error));
            } else {
                // A valid value passes null, which clears the message and disables the error view
                // of the layout.
                displayEmailError(null);
            }
        } else if (!hasFocus && view == mpassword) {
            String password = mpassword.getText().toString();
            if (StringUtils.isEmpty(password)) {
                displayPasswordError(getString(R.string.prehome_form_account_password_empty));
            } else {
                displayPasswordError(null);
            }
        }
    }

    /**
     * A null message clears the error and disables it. Any other message is shown and also sends
     * an email validation event, one per call.
     */
    private void displayEmailError(String error) {
        if (error == null) {
            mEmailTextInputLayout.setError(null);
            mEmailTextInputLayout.setErrorEnabled(false);
        } else {
            mEmailTextInputLayout.setError(error);
            GAUtils.sendEvent(mGATrackers, "My_Account/Login", "Validate", "email");
        }
    }

    /**
     * Works like displayEmailError, but for the password layout and with the password event label.
     */
    private void displayPasswordError(String error) {
        if (error == null) {
            mPasswordTextInputLayout.setError(null);
            mPasswordTextInputLayout.setErrorEnabled(false);
        } else {
            mPasswordTextInputLayout.setError(error);
            GAUtils.sendEvent(mGATrackers, "My_Account/Login", "Validate", "password");
        }
    }

}
