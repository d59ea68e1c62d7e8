/*
 * Static factories that assemble ready-to-run tasks for a file upload and for a logout. Callers
 * start the tasks themselves, for example with executeParallel.
 */
package com.fenvenex.sdk.util;

import com.fenvenex.sdk.io.request.LogoutRequest;
import com.fenvenex.sdk.io.response.BaseResponseHandler;
import com.fenvenex.sdk.task.RequestExecutorTask;
import com.fenvenex.sdk.task.UploadFileTask;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class RequestHelper {

	public static UploadFileTask getFileUploadTask(String authToken,
			String href, String fileName, InputStream inputStream,
			String mimeType, Object tag, RequestExecutorTask.RequestListener requestListener) {
		URL url = null;
		try {
			url = new URL(href);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		UploadFileTask uploadFileTask = new UploadFileTask(url, inputStream,
				fileName, mimeType, authToken, tag);
		uploadFileTask.addRequestListener(requestListener);

		return uploadFileTask;
	}

	public static RequestExecutorTask getLogoutTask(String href, String authToken) {
		LogoutRequest logoutRequest = new LogoutRequest(href, authToken);
		BaseResponseHandler responseHandler = new BaseResponseHandler();
		// No listener is attached here; callers add one with addRequestListener before executing.
		RequestExecutorTask ret = new RequestExecutorTask(logoutRequest,
				responseHandler);
		
		return ret;
	}

}
