/*
 * Signs the user in through a social provider via GigyaManager, then trades the resulting Gigya
 * session for an app login through mdataManager.logUser. afterSetContentView binds the three
 * button handlers and obtains gigyaManager, so it must run before any click reaches login. If the
 * response has no customer id, the user is sent to FormActivity. Otherwise the user and token go
 * into ContainerActivity's static setters and shared preferences, and ContainerActivity is opened.
 * Failures from Gigya or the web service become a dialog or showWebServiceError, except user or
 * operation cancellations, which show nothing.
 */
package com.pritalia.ui.fragment.prehome;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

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
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.FormActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.OrchestratorAPIService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

/**
 * Declared abstract, so only a subclass can be instantiated; that subclass inherits the layout and
 * the login flow.
 */
public abstract class ConnectionFragment extends URFragment {
	private static final Logger LOGGER = Logger.getLogger(ConnectionFragment.class);

	/**
	 * Null until afterSetContentView runs; the login callback reads the session token and secret
	 * from it.
	 */
	protected GigyaManager gigyaManager;

	@Override
	protected void afterSetContentView() {
		View v = getMainLayout();
		// Binding attaches the click listeners that lead into facebookClick, twitterClick and
		// googleClick.
		ButterKnife.bind(this, v);
		gigyaManager = GigyaManager.getInstance(getActivity());
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.prehome_login;
	}

	@OnClick(R.id.form_facebook_button)
	void facebookClick() {
		login(GigyaManager.Provider.FACEBOOK);
		// The event is sent right after the asynchronous login starts, so it counts provider
		// selections rather than successful logins.
		GAUtils.sendEvent(mGATrackers, "My_Account/Login", "Select", GigyaManager.Provider.FACEBOOK.getName());
	}

	@OnClick(R.id.form_twitter_button)
	void twitterClick() {
		login(GigyaManager.Provider.TWITTER);
		GAUtils.sendEvent(mGATrackers, "My_Account/Login", "Select", GigyaManager.Provider.TWITTER.getName());
	}

	@OnClick(R.id.form_google_button)
	void googleClick() {
		login(GigyaManager.Provider.GOOGLE);
		GAUtils.sendEvent(mGATrackers, "My_Account/Login", "Select", GigyaManager.Provider.GOOGLE.getName());
	}

	private void login(final GigyaManager.Provider provider) {
		gigyaManager.loginWithSocialService(provider, new GSResponseListener() {
			@Override
			public void onGSResponse(String method, GSResponse response, Object context) {
				// An error code of 0 means Gigya succeeded; every other code goes to the else
				// branch.
				if (response.getErrorCode() == 0) {
					try {
						JSONObject loginData = new JSONObject(response.getData().toJsonString());

						String loginId = loginData.optString("UID");
						// The UID and provider name are stored before the backend call, so they
						// stay set even when logUser fails.
						gigyaManager.setPreferences(loginId, provider.getName());

						mdataManager.logUser(gigyaManager.getSessionToken(), gigyaManager.getSessionSecret(), loginId).subscribe(new Subscriber<LoginResponse>() {
							@Override
							public void onCompleted() {

							}

							@Override
							public void onError(Throwable e) {
								LOGGER.e("onError", e);
								hideProgress();
								// 500 is the fallback for failures that are not HTTP errors.
								// Example: an HttpException with code 404 whose parsed error body
								// has status 409 ends up calling showWebServiceError(409, null).
								int httpCode = 500;
								if (e instanceof HttpException) {
									httpCode = ((HttpException) e).code();

									WebServiceError error = OrchestratorAPIService.Factory.getError((HttpException) e);

									if (error != null) {
										httpCode = error.getStatus();
									}
								}

								showWebServiceError(httpCode, null);
							}

							@Override
							public void onNext(LoginResponse response) {
								LoginResponse.GigyaSession session = response.getSession();
								User user = response.getCustomer();

								// An empty customer id means the backend returned no customer
								// account. The user and provider name go to FormActivity, and this
								// activity is finished so Back does not return here.
								if(StringUtils.isEmpty(user.getCustomerId())) {
									Intent intent = new Intent(getActivity(), FormActivity.class);
									intent.putExtra("user",user);
									intent.putExtra("origin",provider.getName());
									getActivity().startActivity(intent);
									getActivity().finish();
								}
								else {
									// These are static setters, so the user and token become
									// shared state that other screens read through
									// ContainerActivity.
									ContainerActivity.setUser(user);
									ContainerActivity.setToken(session.getAuthorization());

									// The user is stored as Gson JSON together with the
									// authorization token. apply() writes asynchronously, so the
									// write may still be pending when ContainerActivity starts.
									String json = new Gson().toJson(user);
									getContext().getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", 0).edit()
											.putString("com.pritalia.fidelite.SHARED_PREF_USER", json)
											.putString("com.pritalia.fidelite.SHARED_PREF_AUTHORIZATION", response.getSession().getAuthorization())
											.apply();

									hideProgress();
									Intent intent = new Intent(getActivity(), ContainerActivity.class);
									// CLEAR_TOP with SINGLE_TOP reuses an existing
									// ContainerActivity in the task and removes the activities
									// above it.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									getActivity().finish();
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					int errorCode = response.getErrorCode();
					LOGGER.e("Requ\u00eate \u00e9chou\u00e9e : loginWithSocialService" + response);

					// Cancellations show no dialog but still reach hideProgress below.
					if (errorCode == GigyaManager.GIGYA_ERROR_USER_CANCELED || errorCode == GigyaManager.GIGYA_ERROR_OPERATION_CANCELED) {
						// Nothing is shown for these error codes
					} else {
						AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
						        .setTitle(R.string.prehome_webservice_error_title)
								.setCancelable(true)
						        .setNeutralButton("OK", null).create();

						// The connectivity check comes before the code checks: while offline, even
						// an email-already-exists code shows the no-connection message.
						if (!Utils.isInternetConnected(getActivity())) {
							alertDialog.setMessage(getString(R.string.label_error_internet_no_connection));
						} else if(errorCode == GigyaManager.GIGYA_ERROR_EMAIL_ALREADY_EXISTS) {
							alertDialog.setMessage(getString(R.string.customer_creation_email_already_exists));
						} else {
							// This is the generic message, with the numeric Gigya code formatted
							// into a second line.
							alertDialog.setMessage(getString(R.string.prehome_webservice_error_message) + "\n" + getString(R.string.prehome_webservice_error_code, errorCode));
						}

						alertDialog.show();
					}

					// Runs for every non-zero code, including the cancellations.
					hideProgress();
				}
			}
		});
	}
}
