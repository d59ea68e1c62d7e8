/*
 * Base request that refuses a null token and sends it in an Authentication-Token header alongside
 * the base Content-Type and Accept headers.
 */
package com.fenvenex.sdk.io.request;

import java.util.Map;

public class AuthenticatedRequest extends BaseRequest {

	private String authToken;

	public AuthenticatedRequest(String authToken) {
		if (authToken == null) {
			throw new RuntimeException("authToken is null");
		}
		this.authToken = authToken;
	}

	@Override
	public void fillHeaders(Map<String, String> headers) {
		super.fillHeaders(headers);
		headers.put("Authentication-Token", authToken);
	}

}
