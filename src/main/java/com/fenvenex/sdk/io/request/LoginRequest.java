/*
 * Unauthenticated POST to the server's /authentications endpoint, with a JSON body that Gson
 * builds from an Authentication: an invitedUser carrying API key, customer id, nonce, digest and a
 * business reference, plus an optional gcm device entry.
 */
package com.fenvenex.sdk.io.request;

import com.google.gson.Gson;
import com.fenvenex.sdk.model.Authentication;
import com.fenvenex.sdk.model.BaseModel;

public class LoginRequest extends BaseRequest {

	public LoginRequest(Authentication authentication) {
		setUrl(com.fenvenex.sdk.FenvenexSharedAPI.serverUrl + "/authentications");
		setMethod(Method.POST);

		RequestDataObject data = new RequestDataObject(authentication);

		Gson gson = new Gson();
		String body = gson.toJson(data);
		setBody(body);
	}

	private class RequestDataObject {

		public InvitedUser invitedUser = new InvitedUser();
		public Device device;

		public RequestDataObject(Authentication authentication) {
			invitedUser.apiKey = authentication.getApiKey();
			invitedUser.customerId = authentication.getCustomerId();
			invitedUser.nonce = authentication.getNonce();

			BaseModel business = new BaseModel();
			// The business is sent as a reference object whose href is "/businesses/" followed by
			// the id, so id 42 gives "/businesses/42".
			business.setHref("/businesses/" + authentication.getBusinessId());
			invitedUser.business = business;
			invitedUser.digest = authentication.getDigest();

			// Without a registration id, device stays null, and Gson leaves null fields out of the
			// JSON by default.
			if (authentication.getGcmRegistrationId() != null) {
				device = new Device();
				device.type = "gcm";
				device.token = authentication.getGcmRegistrationId();
			}
		}

	}

	private class InvitedUser {
		String firstName;
		String lastName;
		String phoneNumber;
		String nonce;
		String customerId;
		String apiKey;
		BaseModel business;
		String digest;
	}

	private class Device {
		String type;
		String token;
	}

	private class User {
		String email;
		String password;

	}

}
