/*
 * Parses a 2xx body into a LoginResponse with Gson. On any other status loginResponse stays null,
 * and Gson returns null for a null body.
 */
package com.fenvenex.sdk.io.response;

import com.google.gson.Gson;
import com.fenvenex.sdk.model.LoginResponse;

public class LoginResponseHandler extends BaseResponseHandler {
	private LoginResponse loginResponse;
	
	@Override
	public void handleResponse() {
		if(isRequestSuccesful()){
			String json = getResponse();
			Gson gson = new Gson();
			loginResponse = gson.fromJson(json, LoginResponse.class);
		}
	}
	
	public LoginResponse getLoginResponse(){
		return loginResponse;
	}

}
