/*
 * Stores the signed-in identity and the user profile in the private "com.fenvenex.sdk"
 * SharedPreferences and pushes profile changes to the server. setUser writes changed fields, marks
 * them NOT_SYNCED and sends an invited-user update. It also keeps the profile bitmap in memory and
 * uploads it when its sampled hash differs from the stored one. The picture sync has three steps:
 * an UploadFileTask posts the JPEG to /files, onSuccessfulProfilePictureUpload sends the returned
 * href, and onProfilePicUpdateSuccess records the hash. Every task reports to the listener given
 * to the constructor, tagged with the TAG_ constants.
 */
package com.fenvenex.sdk.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.fenvenex.sdk.FenvenexSharedAPI;
import com.fenvenex.sdk.io.request.UpdateInvitedUserRequest;
import com.fenvenex.sdk.io.response.BaseResponseHandler;
import com.fenvenex.sdk.model.Attachment;
import com.fenvenex.sdk.model.User;
import com.fenvenex.sdk.responsehandler.FenvenexSDKRequestListener;
import com.fenvenex.sdk.task.RequestExecutorTask;
import com.fenvenex.sdk.task.UploadFileTask;
import com.fenvenex.sdk.util.RequestHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FenvenexAccountManager {
    public static final String EXTRA_AUTH_HREF ="com.fenvenex.sdk.extra.AUTH_HREF";
	public static final String EXTRA_CUSTOMER_ID ="com.fenvenex.sdk.extra.CUSTOMER_ID";
	public static final String EXTRA_BUSINESS_ID ="com.fenvenex.sdk.extra.BUSINESS_ID" ;
	public static final String EXTRA_GCM_DEVICE_REG_ID = "com.fenvenex.sdk.extra.GCM_DEVICE_REG_ID";
	public static final String EXTRA_AUTH_TOKEN ="com.fenvenex.sdk.extra.AUTH_TOKEN";
	private static final String TAG = FenvenexAccountManager.class.getSimpleName();
    private SharedPreferences prefs;
	public static final String EXTRA_USER_FIRST_NAME = "com.fenvenex.sdk.extra.user.FIRST_NAME";
	public static final String EXTRA_USER_LAST_NAME = "com.fenvenex.sdk.extra.user.LAST_NAME";
	public static final String EXTRA_USER_EMAIL = "com.fenvenex.sdk.extra.user.EMAIL";
	public static final String EXTRA_USER_PHONE = "com.fenvenex.sdk.extra.user.PHONE";
	public static final String EXTRA_USER_PROFILE_PIC_HASH = "com.fenvenex.sdk.extra.user.PROFILE_PIC_HASH";
	public static final String EXTRA_USER_WAS_SYNCED = "com.fenvenex.sdk.extra.user.WAS_SYNCED";
	public static final String EXTRA_USER_ADDITIONAL_FIELDS = "com.fenvenex.sdk.extra.user.ADDITIONAL_FIELDS";

	private FenvenexSharedAPI fenvenexSharedAPI;
	private FenvenexSDKRequestListener fenvenexSDKRequestListener;

	public static final String TAG_UPDATE_USER_METADATA = "updateUserMetadata";
	public static final String TAG_UPDATE_USER_PROFILE_PIC = "updateUserProfilePic";
	public static final String TAG_UPLOAD_PROFILE_PIC = "uploadProfilePic";
	private Bitmap profilePicture;

	public FenvenexAccountManager(FenvenexSharedAPI fenvenexSharedAPI,
								  FenvenexSDKRequestListener fenvenexSDKRequestListener){
		this.fenvenexSharedAPI = fenvenexSharedAPI;
		this.fenvenexSDKRequestListener = fenvenexSDKRequestListener;
		prefs =fenvenexSharedAPI.getApplicationContext().getSharedPreferences("com.fenvenex.sdk", Context.MODE_PRIVATE);
	}

    public void setAuthToken(String authToken){
    	// commit writes synchronously, so the token is stored before this method returns.
    	prefs.edit().putString(EXTRA_AUTH_TOKEN, authToken).commit();
    }
    
    public String getAuthToken(){
    	return prefs.getString(EXTRA_AUTH_TOKEN, null);
    }
    
    public String getBusinessId(){
    	return prefs.getString(EXTRA_BUSINESS_ID, null);
    }
    
    public String getCustomerId(){
    	return prefs.getString(EXTRA_CUSTOMER_ID, null);
    }
    
    public String getGcmRegistrationId(){
    	return prefs.getString(EXTRA_GCM_DEVICE_REG_ID, null);
    }
    
    public String getAuthHref(){
    	return prefs.getString(EXTRA_AUTH_HREF, null);
    }
    
	public void setAuthHref(String authHref) {
		prefs.edit().putString(EXTRA_AUTH_HREF, authHref).commit();
	}

	private long getCurrentProfileImageHash(){
		// -1 is the default when no picture hash has been stored. checkForUserProfilePicSync
		// treats it as "never uploaded".
		return prefs.getLong(EXTRA_USER_PROFILE_PIC_HASH, -1);
	}
	private void setProfilePictureHash(long hash){
		prefs.edit().putLong(EXTRA_USER_PROFILE_PIC_HASH, hash).commit();
	}

	public Map<String, String> getAdditionalFields(){
		String additionalFields = prefs.getString(EXTRA_USER_ADDITIONAL_FIELDS, "{}");
		Gson gson = new Gson();
		// With the raw HashMap class, Gson picks the value types from the JSON. Since setUser
		// writes this JSON from string values, the values read back as strings. With nothing
		// stored, the "{}" default gives an empty map.
		return gson.fromJson(additionalFields,  new HashMap<String, String>().getClass());
	}

	public void setUser(User user){
		// getUser always returns a User built from the stored fields, so the comparison is against
		// the saved profile using User.equals.
		User userInDb = getUser();

		if (!userInDb.equals(user)){
			SharedPreferences.Editor e = prefs.edit();
			e.putString(EXTRA_USER_FIRST_NAME, user.getFirstName());
			e.putString(EXTRA_USER_LAST_NAME, user.getLastName());
			e.putString(EXTRA_USER_EMAIL, user.getEmail());
			e.putString(EXTRA_USER_PHONE, user.getPhone());
			// The ordinal is stored, and getUserSyncStatus indexes values() with it. Reordering
			// the enum therefore changes what stored numbers mean.
			e.putInt(EXTRA_USER_WAS_SYNCED, User.SyncStatus.NOT_SYNCED.ordinal());
			e.putString(EXTRA_USER_ADDITIONAL_FIELDS, new JSONObject(user.getAdditionalFields()).
					toString());
			e.commit();
			// syncUser rereads the profile from preferences, so the commit above must come first
			// for the new values to be sent.
			syncUser();
		}
		// This runs even when the profile is unchanged, so a new bitmap alone still triggers a
		// hash check. A null picture leaves nothing to upload.
		setProfilePicture(user.getProfilePicture());
		checkForUserProfilePicSync();
	}

	public void setUserSyncStatus(User.SyncStatus syncStatus){
		prefs.edit().putInt(EXTRA_USER_WAS_SYNCED, syncStatus.ordinal()).commit();

	}

	public User getUser(){
		User user = new User();
		user.setFirstName(prefs.getString(EXTRA_USER_FIRST_NAME, null));
		user.setLastName(prefs.getString(EXTRA_USER_LAST_NAME, null));
		user.setEmail(prefs.getString(EXTRA_USER_EMAIL, null));
		user.setPhone(prefs.getString(EXTRA_USER_PHONE, null));
		user.setAdditionalFields(getAdditionalFields());
		return user;
	}

	public void clearIdentity() {
			// The href and token are read as arguments before the clear, so the logout request
			// still gets them. The clear then also wipes the sync status and picture hash.
			RequestHelper.getLogoutTask(getAuthHref(), getAuthToken()).executeParallel();
        prefs.edit().clear().commit();
    }

	public void checkForUserSync(){
		if (getAuthToken() != null){
			// Only an explicit NOT_SYNCED triggers a resend. NOT_SET, the value when nothing is
			// stored, does not.
			if (getUserSyncStatus() == User.SyncStatus.NOT_SYNCED){
				syncUser();
			}
		}
		checkForUserProfilePicSync();

	}

	private void syncUser() {
		if (fenvenexSharedAPI.getAccountManager().getAuthToken() != null) {

			User user = getUser();
			UpdateInvitedUserRequest updateInvitedUserRequest =
					new UpdateInvitedUserRequest(getAuthToken(), user);
			updateInvitedUserRequest.setTag(TAG_UPDATE_USER_METADATA);
			// A plain BaseResponseHandler parses nothing. The listener tells this result apart by
			// the TAG_UPDATE_USER_METADATA tag.
			BaseResponseHandler responseHandler = new BaseResponseHandler();
			RequestExecutorTask executor = new RequestExecutorTask(updateInvitedUserRequest, responseHandler);
			executor.addRequestListener(fenvenexSDKRequestListener);
			executor.executeParallel();
		}
	}

	public User.SyncStatus getUserSyncStatus(){
		// When nothing is stored, NOT_SET's ordinal is used as the default.
		return User.SyncStatus.values()[prefs.getInt(EXTRA_USER_WAS_SYNCED, User.SyncStatus.NOT_SET.ordinal())];
	}

	private void setProfilePicture(Bitmap profilePicture) {
		this.profilePicture = profilePicture;
	}
	private void checkForUserProfilePicSync() {
		if (getAuthToken() != null){
			if (this.profilePicture != null) {
				long currentHash = getCurrentProfileImageHash();
				// With no stored hash, the upload starts without hashing the bitmap.
				if (currentHash == -1){
					syncProfilePic();
				} else {
					long newHash = getBitmapHash(this.profilePicture);
					if (newHash != currentHash){
						syncProfilePic();
					}
				}
			}
		}
	}

	// Cheap fingerprint built from every tenth pixel in each direction
	private long getBitmapHash(Bitmap bmp) {
		// Example: a 20×20 bitmap samples (0,0), (0,10), (10,0) and (10,10), giving 31 × (p1+31) ×
		// (p2+31) × (p3+31) × (p4+31). Pixels are signed ARGB ints, and the long product wraps
		// silently on overflow.
		long hash = 31;
		for (int x = 0; x < bmp.getWidth(); x+=10) {
			for (int y = 0; y < bmp.getHeight(); y+=10) {
				int pixel =  bmp.getPixel(x, y);
				hash *= pixel + 31;
			}
		}
		return hash;
	}

	private void syncProfilePic() {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Compressed as JPEG at quality 90 into memory, so the whole encoded image is held as a
		// byte array.
		this.profilePicture.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		byte[] bitmapdata = bos.toByteArray();
		ByteArrayInputStream inputStream = new ByteArrayInputStream(bitmapdata);
		URL url = null;
		try {
			url = new URL(com.fenvenex.sdk.FenvenexSharedAPI.serverUrl + "/files");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
        // The file name and MIME type are fixed. TAG_UPLOAD_PROFILE_PIC lets the listener
        // recognize this upload.
        UploadFileTask uploadFileTask = new UploadFileTask(url, inputStream, "profilePic.jpg",
                "image/jpeg",getAuthToken(), TAG_UPLOAD_PROFILE_PIC);
        uploadFileTask.addRequestListener(fenvenexSDKRequestListener);
        uploadFileTask.executeParallel();

	}

	public void onProfilePicUpdateSuccess() {
		// Hashes the bitmap held now, so profilePicture must be non-null. If setUser replaced it
		// after the upload started, the newer bitmap's hash is the one recorded.
		long hash = getBitmapHash(this.profilePicture);
		setProfilePictureHash(hash);
	}

	public void onSuccessfulProfilePictureUpload(Attachment attachment) {
		// Second step of the picture sync: sends the uploaded file's href under
		// TAG_UPDATE_USER_PROFILE_PIC. Unlike the other sync paths, it does not check for a token.
		UpdateInvitedUserRequest updateInvitedUserRequest =
				new UpdateInvitedUserRequest(getAuthToken(), attachment);
		updateInvitedUserRequest.setTag(TAG_UPDATE_USER_PROFILE_PIC);
		BaseResponseHandler responseHandler = new BaseResponseHandler();
		RequestExecutorTask executor = new RequestExecutorTask(updateInvitedUserRequest, responseHandler);
		executor.addRequestListener(fenvenexSDKRequestListener);
		executor.executeParallel();

	}
}
