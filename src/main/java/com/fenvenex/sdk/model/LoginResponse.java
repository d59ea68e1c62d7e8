package com.fenvenex.sdk.model;

/**
 * The authentication the server created: its href (deleted at logout) and its token.
 */
public class LoginResponse extends BaseModel {
	private String token;

	public String getToken() {
		return token;
	}
}
