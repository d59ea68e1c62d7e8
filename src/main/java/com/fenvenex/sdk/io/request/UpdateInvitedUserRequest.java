/*
 * Builds an authenticated POST to the invited-user "_me" endpoint whose JSON body carries either a
 * user's profile fields or a reference to an uploaded picture. Each constructor wraps its input in
 * a private holder class and serializes it with Gson, so the holder's field names become the JSON
 * keys. The two bodies treat nulls differently: profile fields are sent even when null, while the
 * picture body leaves out null fields.
 */
package com.fenvenex.sdk.io.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvenex.sdk.model.Attachment;
import com.fenvenex.sdk.model.User;

import java.util.Map;

public class UpdateInvitedUserRequest extends AuthenticatedRequest{
	public UpdateInvitedUserRequest(String authToken, User user) {
		super(authToken);
		setUrl(com.fenvenex.sdk.FenvenexSharedAPI.serverUrl + "/invited_users/_me");
		setMethod(Method.POST);
		InvitedUserMetadata invitedUser = new InvitedUserMetadata(user);
		// serializeNulls makes a missing value appear as, for example, "phoneNumber": null instead
		// of dropping the key, so every profile key is always present in the body.
		Gson gson =  new GsonBuilder().serializeNulls().create();
		String json = gson.toJson(invitedUser);
		setBody(json);
	}
	
	public UpdateInvitedUserRequest(String authToken, Attachment attachment) {
		super(authToken);
		setUrl(com.fenvenex.sdk.FenvenexSharedAPI.serverUrl + "/invited_users/_me");
		setMethod(Method.POST);
		InvitedUserProfilePic invitedUser = new InvitedUserProfilePic(attachment);
		// Plain Gson omits null fields, so a null href produces {"picture":{}}.
		Gson gson = new Gson();
		String json = gson.toJson(invitedUser);
		setBody(json);
	}

	private static class InvitedUserProfilePic {
		Picture picture;
		public InvitedUserProfilePic(Attachment attachment) {
			// The attachment must be non-null. The resulting body has the shape
			// {"picture":{"href":"<attachment href>"}}.
			this.picture = new Picture(attachment.getHref());
			
		}
		private static class Picture{
			private String href;
			public Picture(String attachmentHref) {
				this.href = attachmentHref;
			}
		}
		
	}
	private static class InvitedUserMetadata {
		String firstName;
		String lastName;
		String email;
		String phoneNumber;
		/**
		 * Serialized under the key "customerData" and filled from the user's additional fields.
		 */
		Map<String, String> customerData;

		public InvitedUserMetadata(User user) {
			this.firstName = user.getFirstName();
			this.lastName = user.getLastName();
			this.email = user.getEmail();
			this.phoneNumber = user.getPhone();
			this.customerData = user.getAdditionalFields();
		}
	}

}
