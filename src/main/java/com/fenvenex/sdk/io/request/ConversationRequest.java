/*
 * Authenticated GET, the default method, to the given href.
 */
package com.fenvenex.sdk.io.request;

public class ConversationRequest extends AuthenticatedRequest {

	public ConversationRequest(String authToken, String href) {
		super(authToken);
		setUrl(href);
	}

}
