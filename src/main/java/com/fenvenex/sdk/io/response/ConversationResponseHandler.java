/*
 * Once the base handler calls handleResponse, a 2xx response with a non-null body is parsed into a
 * Conversation with Gson. Otherwise conversation stays null, and a parse failure reaches the base
 * class, which turns it into a ParsingException.
 */
package com.fenvenex.sdk.io.response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvenex.sdk.model.Conversation;

public class ConversationResponseHandler extends BaseResponseHandler {
	private Conversation conversation;

	@Override
	public void handleResponse() {
		if (isRequestSuccesful() && getResponse() != null) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			conversation = gson.fromJson(getResponse(), Conversation.class);
		}
	}

	public Conversation getConversation() {
		return conversation;
	}
}
