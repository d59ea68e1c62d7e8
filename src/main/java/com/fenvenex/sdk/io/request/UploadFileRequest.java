/*
 * Multipart upload that sends one stream as a part named "file". The caller supplies the stream,
 * file name and MIME type through the constructor or setters before performRequest. performRequest
 * builds the part from whatever those fields hold at that moment. The headers add the
 * authentication token only when one was given, and always add the versioned Accept value.
 */
package com.fenvenex.sdk.io.request;

import com.fenvenex.sdk.io.response.BaseResponseHandler;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class UploadFileRequest extends MultipartRequest {
	private InputStream inputStream;
	private String fileName;
	private String mimeType;
	private String authenticationToken;

	public UploadFileRequest(URL url, String authenticationToken) {
		super(url);
		this.authenticationToken = authenticationToken;
	}
	public UploadFileRequest(URL url, String authenticationToken, String mimeType) {
		super(url);
		this.authenticationToken = authenticationToken;
		this.mimeType= mimeType;
	}

	@Override
	public BaseResponseHandler performRequest() {
		// The part is built here, not in the constructor, so setters called after construction are
		// honoured. Null fields are passed on as they are.
		Entity file = new Entity("file", fileName, mimeType, inputStream);

		addFilePart(file);
		return super.performRequest();
	}

	@Override
	public void fillHeaders(Map<String, String> headers) {
		// Base headers go in first, so the puts below replace any entry the base class made under
		// the same key.
		super.fillHeaders(headers);
		if (authenticationToken != null)
			headers.put("Authentication-Token", authenticationToken);
		headers.put("Accept", "application/fenvenex-v2+json");
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

}
