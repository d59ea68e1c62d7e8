/*
 * Authenticated DELETE of the given authentication href, using its token.
 */
package com.fenvenex.sdk.io.request;

public class LogoutRequest extends AuthenticatedRequest {

	public LogoutRequest(String authenticationHref, String authenticationToken) {
		super(authenticationToken);
		setUrl(authenticationHref);
		setMethod(Method.DELETE);
	}

}
