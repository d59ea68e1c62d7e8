/*
 * Specializes the executor for file uploads. It builds an UploadFileRequest carrying the stream,
 * file name, MIME type and tag. It also registers itself as the request's progress listener, so
 * upload percentages reach listeners through onProgressUpdate.
 */
package com.fenvenex.sdk.task;

import com.fenvenex.sdk.io.request.MultipartRequest;
import com.fenvenex.sdk.io.request.UploadFileRequest;
import com.fenvenex.sdk.io.response.UploadAttachmentResponseHandler;

import java.io.InputStream;
import java.net.URL;

public class UploadFileTask extends RequestExecutorTask {

	/**
	 * Typed view of the same request object the superclass holds. The getRequest override returns
	 * it, so executeParallel and onPostExecute see it too.
	 */
	private UploadFileRequest request;

	public UploadFileTask(URL url, InputStream inputStream, String fileName,
			String mimeType, String authToken, Object tag) {
		super(new UploadFileRequest(url, authToken), new UploadAttachmentResponseHandler());
		request = (UploadFileRequest) super.getRequest();
		request.setInputStream(inputStream);
		request.setFileName(fileName);
		request.setMimeType(mimeType);
		request.setOnProgressListener(this);
		request.setTag(tag);
		setRequest(request);
	}

	@Override
	public void onMultipartRequestProgress(MultipartRequest request,
			double percentage) {
		this.publishProgress(Double.valueOf(percentage));
	}
	
	@Override
	public UploadFileRequest getRequest() {
		return request;
	}
}
