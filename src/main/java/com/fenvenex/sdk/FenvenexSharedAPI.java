package com.fenvenex.sdk;

import android.content.Context;

import com.fenvenex.sdk.exception.BaseException;
import com.fenvenex.sdk.io.FenvenexAuthenticationExpiredCallback;
import com.fenvenex.sdk.io.request.BaseRequest;
import com.fenvenex.sdk.io.request.ConversationRequest;
import com.fenvenex.sdk.io.request.LoginRequest;
import com.fenvenex.sdk.io.response.BaseResponseHandler;
import com.fenvenex.sdk.io.response.ConversationResponseHandler;
import com.fenvenex.sdk.io.response.LoginResponseHandler;
import com.fenvenex.sdk.managers.FenvenexAccountManager;
import com.fenvenex.sdk.managers.FenvenexUIManager;
import com.fenvenex.sdk.model.Authentication;
import com.fenvenex.sdk.model.LoginResponse;
import com.fenvenex.sdk.responsehandler.FenvenexSDKRequestListener;
import com.fenvenex.sdk.task.RequestExecutorTask;

/**
 * Entry point of the chat SDK: signs the user in, answers the unread count and gives the account
 * and UI managers. All state lives in the "com.fenvenex.sdk" preferences, so every instance made
 * with the same context sees the same session.
 */
public class FenvenexSharedAPI implements FenvenexAuthenticationExpiredCallback {

	/**
	 * Base URL of the chat server (the setting {@code fenvenex_server_url}), read by each request.
	 */
	public static String serverUrl;

	private final Context applicationContext;
	private final FenvenexAccountManager accountManager;
	private final FenvenexUIManager uiManager;

	public interface FenvenexAPILoginResponseHandler {
		void onLoginSuccess(FenvenexSharedAPI api, String token);

		void onLoginFailed(FenvenexSharedAPI api);
	}

	public interface FenvenexAPIUnreadCountResponseHandler {
		void onUnreadCountResponseReceived(FenvenexSharedAPI api, int unreadCount);

		void onUnreadCountResponseError(FenvenexSharedAPI api);
	}

	public FenvenexSharedAPI(Context context) {
		applicationContext = context.getApplicationContext();
		serverUrl = applicationContext.getString(R.string.fenvenex_server_url);
		accountManager = new FenvenexAccountManager(this, new FenvenexSDKRequestListener(this, this));
		uiManager = new FenvenexUIManager(this);
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public FenvenexAccountManager getAccountManager() {
		return accountManager;
	}

	public FenvenexUIManager getUIManager() {
		return uiManager;
	}

	public boolean isAuthenticated() {
		return accountManager.getAuthToken() != null;
	}

	/**
	 * Stores the ids the conversation is opened with, then signs in; on success the token and the
	 * authentication's href are kept and a pending user sync is sent.
	 */
	public void authenticate(Authentication authentication, final FenvenexAPILoginResponseHandler handler) {
		applicationContext.getSharedPreferences("com.fenvenex.sdk", Context.MODE_PRIVATE).edit()
				.putString(FenvenexAccountManager.EXTRA_BUSINESS_ID, authentication.getBusinessId())
				.putString(FenvenexAccountManager.EXTRA_CUSTOMER_ID, authentication.getCustomerId())
				.putString(FenvenexAccountManager.EXTRA_GCM_DEVICE_REG_ID, authentication.getGcmRegistrationId())
				.commit();
		RequestExecutorTask task = new RequestExecutorTask(new LoginRequest(authentication), new LoginResponseHandler());
		task.addRequestListener(new Listener() {
			@Override
			void onResult(BaseResponseHandler responseHandler) {
				LoginResponse loginResponse = responseHandler == null ? null
						: ((LoginResponseHandler) responseHandler).getLoginResponse();
				if (loginResponse == null || loginResponse.getToken() == null) {
					handler.onLoginFailed(FenvenexSharedAPI.this);
					return;
				}
				accountManager.setAuthToken(loginResponse.getToken());
				accountManager.setAuthHref(loginResponse.getHref());
				handler.onLoginSuccess(FenvenexSharedAPI.this, loginResponse.getToken());
				accountManager.checkForUserSync();
			}
		});
		task.executeParallel();
	}

	public void getUnreadCount(final FenvenexAPIUnreadCountResponseHandler handler) {
		ConversationRequest request = new ConversationRequest(accountManager.getAuthToken(),
				serverUrl + "/conversations/_me");
		RequestExecutorTask task = new RequestExecutorTask(request, new ConversationResponseHandler());
		task.addRequestListener(new Listener() {
			@Override
			void onResult(BaseResponseHandler responseHandler) {
				if (responseHandler == null || ((ConversationResponseHandler) responseHandler).getConversation() == null) {
					handler.onUnreadCountResponseError(FenvenexSharedAPI.this);
				} else {
					handler.onUnreadCountResponseReceived(FenvenexSharedAPI.this,
							((ConversationResponseHandler) responseHandler).getConversation().getUnreadCount());
				}
			}
		});
		task.executeParallel();
	}

	/**
	 * The server no longer knows the token: the session is dropped, so the next screen signs in
	 * again. Several requests may be refused at once; the first drops it.
	 */
	@Override
	public void onDisconnect() {
		if (isAuthenticated()) {
			accountManager.clearIdentity();
		}
	}

	/**
	 * Turns every outcome of a request into one call: a handler whose request succeeded, else null.
	 * A reply with an exception is left to onFailedRequestWithException, which follows it.
	 */
	private abstract static class Listener implements RequestExecutorTask.RequestListener {
		abstract void onResult(BaseResponseHandler responseHandler);

		@Override
		public void onSuccessfulRequest(BaseRequest request, BaseResponseHandler responseHandler) {
			if (responseHandler.getException() == null) {
				onResult(responseHandler);
			}
		}

		@Override
		public void onFailedRequest(BaseRequest request, BaseResponseHandler responseHandler) {
			onResult(null);
		}

		@Override
		public void onUnauthorizedRequest(BaseRequest request, BaseResponseHandler responseHandler) {
			onResult(null);
		}

		@Override
		public void onFailedRequestWithException(BaseRequest request, BaseException exception) {
			onResult(null);
		}

		@Override
		public void onRequestStarted(BaseRequest request) {
		}

		@Override
		public void onRequestCancelled(BaseRequest request) {
		}

		@Override
		public void onRequestProgress(BaseRequest request, double percentage) {
		}
	}
}
