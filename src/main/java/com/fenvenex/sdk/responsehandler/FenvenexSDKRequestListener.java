package com.fenvenex.sdk.responsehandler;

import com.fenvenex.sdk.FenvenexSharedAPI;
import com.fenvenex.sdk.exception.BaseException;
import com.fenvenex.sdk.io.FenvenexAuthenticationExpiredCallback;
import com.fenvenex.sdk.io.request.BaseRequest;
import com.fenvenex.sdk.io.response.BaseResponseHandler;
import com.fenvenex.sdk.io.response.UploadAttachmentResponseHandler;
import com.fenvenex.sdk.managers.FenvenexAccountManager;
import com.fenvenex.sdk.model.User;
import com.fenvenex.sdk.task.RequestExecutorTask;

/**
 * Hands the results of the account manager's requests back to it, by request tag: the profile
 * picture upload goes on to its second step, and a confirmed update marks what it synced. An
 * unauthorized reply means the session expired.
 */
public class FenvenexSDKRequestListener implements RequestExecutorTask.RequestListener {

	private final FenvenexSharedAPI fenvenexSharedAPI;
	private final FenvenexAuthenticationExpiredCallback authenticationExpiredCallback;

	public FenvenexSDKRequestListener(FenvenexSharedAPI fenvenexSharedAPI,
									  FenvenexAuthenticationExpiredCallback authenticationExpiredCallback) {
		this.fenvenexSharedAPI = fenvenexSharedAPI;
		this.authenticationExpiredCallback = authenticationExpiredCallback;
	}

	@Override
	public void onSuccessfulRequest(BaseRequest request, BaseResponseHandler responseHandler) {
		FenvenexAccountManager accountManager = fenvenexSharedAPI.getAccountManager();
		Object tag = request.getTag();
		if (FenvenexAccountManager.TAG_UPLOAD_PROFILE_PIC.equals(tag)) {
			accountManager.onSuccessfulProfilePictureUpload(
					((UploadAttachmentResponseHandler) responseHandler).getAttachment());
		} else if (FenvenexAccountManager.TAG_UPDATE_USER_PROFILE_PIC.equals(tag)) {
			accountManager.onProfilePicUpdateSuccess();
		} else if (FenvenexAccountManager.TAG_UPDATE_USER_METADATA.equals(tag)) {
			accountManager.setUserSyncStatus(User.SyncStatus.SYNCED);
		}
	}

	@Override
	public void onUnauthorizedRequest(BaseRequest request, BaseResponseHandler responseHandler) {
		authenticationExpiredCallback.onDisconnect();
	}

	@Override
	public void onRequestStarted(BaseRequest request) {
	}

	@Override
	public void onRequestCancelled(BaseRequest request) {
	}

	@Override
	public void onFailedRequest(BaseRequest request, BaseResponseHandler responseHandler) {
	}

	@Override
	public void onFailedRequestWithException(BaseRequest request, BaseException exception) {
	}

	@Override
	public void onRequestProgress(BaseRequest request, double percentage) {
	}
}
