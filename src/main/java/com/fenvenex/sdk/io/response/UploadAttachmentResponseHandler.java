/*
 * On a 2xx response, parses the body into an Attachment and logs the raw body at verbose level. A
 * Gson failure propagates to the base class, which wraps it as a ParsingException.
 */
package com.fenvenex.sdk.io.response;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvenex.sdk.model.Attachment;

public class UploadAttachmentResponseHandler extends BaseResponseHandler {
	private Attachment attachment;

	@Override
	public void handleResponse() {
		super.handleResponse();
		if(isRequestSuccesful()){
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			this.attachment = gson.fromJson(getResponse(), Attachment.class);
			// Logging comes after parsing, so the body is logged only when parsing did not throw.
			Log.v(getClass().getName(), "Response: "+getResponse());
		}
	}
	
	
	public Attachment getAttachment() {
		return attachment;
	}


	/**
	 * Lets a caller replace the parsed attachment.
	 */
	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

}
