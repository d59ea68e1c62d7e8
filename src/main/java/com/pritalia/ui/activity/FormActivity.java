/*
 * Handles account registration once the form data is collected. It picks the form fragment from
 * the ORIGIN extra and may first show center-specific terms pages. It then registers through one
 * of three data manager calls, chosen by origin: card scanner, social network or email. Each
 * success stores the returned customer and authorization in ContainerActivity and shared
 * preferences, then either uploads pictures through the Cloudinary manager or shows the
 * confirmation fragment. The user, origin and picture URIs are shared state, set from the intent
 * and by fragments through the setters, and must be in place before register or uploadImages runs.
 */
package com.pritalia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.google.gson.Gson;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.CenterInfo;
import com.pritalia.datas.bean.LoginResponse;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.bean.WebServiceError;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.prehome.CodeBarFormAccountFragment;
import com.pritalia.ui.fragment.prehome.ConfirmationFragment;
import com.pritalia.ui.fragment.prehome.FormFragment;
import com.pritalia.ui.fragment.prehome.WebviewFragment;
import com.pritalia.ui.utils.CloudinaryAPIManager;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.OrchestratorAPIService;

import java.io.InputStream;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

public class FormActivity extends URActivity {
	
	/**
	 * ************************************************************
	 * ********************** Enumerations
	 * ************************************************************
	 */
	public enum Origin {
		
		/**
		 * Each constant's name is the string expected in the ORIGIN extra; origin checks compare
		 * that string with equals, so a value matching none of the social or card names is
		 * registered by email in register.
		 */
		FACEBOOK("facebook"), TWITTER("twitter"), GOOGLE_PLUS("googleplus"), EMAIL("email"), CARD_SCANNER("card");
		
		private String name;
		
		Origin(String name) {
			
			this.name = name;
		}
		
		public String getName() {
			
			return name;
		}
	}
	
	/**
	 * ************************************************************
	 * ********************** Static Variables
	 * ************************************************************
	 */
	public static final String ORIGIN = "origin";
	/**
	 * Key of the Serializable extra read into user at creation.
	 */
	public static final String TEMPORARY_CUSTOMER = "user";
	
	private static final Logger LOGGER = Logger.getLogger(FormActivity.class);
	
	/**
	 * ************************************************************
	 * ********************** Fields and Variables
	 * ************************************************************
	 */
	// Fields
	private String origin;
	/**
	 * Set by callers through setPictureUri and setBackgroundUri; a non-null URI makes uploadImages
	 * upload that image after registration.
	 */
	private Uri pictureUri;
	private Uri backgroundUri;
	private User user;
	/**
	 * The social route sends this manager's session token and secret with its request; the email
	 * and card routes store the session returned by the server in it.
	 */
	private GigyaManager gigyaManager;
	
	private ActionBar mActionBar;
	
	/**
	 * ************************************************************
	 * ********************** Override Methods
	 * ************************************************************
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.container_toolbar);
		setSupportActionBar(toolbar);
		mActionBar = getSupportActionBar();
		
		if (mActionBar != null) {
			
			mActionBar.setDisplayShowHomeEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		Intent myIntent = getIntent();
		if (myIntent != null) {
			
			// Get the type of registration
			this.origin = myIntent.getStringExtra(ORIGIN);
			this.user = (User) myIntent.getSerializableExtra(TEMPORARY_CUSTOMER);
		}
		
		gigyaManager = GigyaManager.getInstance(this);
		
		// origin is compared with equals here, so the launching intent must supply the ORIGIN
		// extra; card scanner gets the barcode form and every other origin gets the regular form.
		if (origin.equals(Origin.CARD_SCANNER.getName())) {
			this.changeMainFragment(new CodeBarFormAccountFragment(), false);
		} else {
			this.changeMainFragment(new FormFragment(), false);
		}
	}
	
	@Override
	public int getMainLayoutId() {
		
		return R.layout.activity_pre_home;
	}
	
	@Override
	public void onChangeMainFragment(boolean fromFragment) {
	}
	
	@Override
	public void onBackPressed() {
		
		// The keyboard is hidden after the default back handling, and only if some view still has
		// focus to supply a window token.
		super.onBackPressed();
		final InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && this.getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returning true without adding items shows an empty menu.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result;
		switch (item.getItemId()) {
			
			// The toolbar up arrow is handled exactly like the back button.
			case android.R.id.home:
				// hide keyboard when back action
				onBackPressed();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	/**
	 * When the center has specific terms for screen 1, the progress indicator is hidden and a
	 * WebviewFragment is pushed with URL, and register is not called here. nextURL is added only
	 * when the user opted into email and a screen 2 page exists, so a user without the opt-in gets
	 * a single page. Without screen 1 terms, registration starts at once.
	 */
	public void checkSpecificLegalClause() {
	
		CenterInfo centerInfo = Centre.getInstance().getInfos();
		
		if (centerInfo.hasSpecificTermsOfUseScreen1()) {
			this.getCurrentFragment().hideProgress();
			URFragment fragment = new WebviewFragment();
			Bundle bundle = new Bundle();
			bundle.putString("URL", centerInfo.getUrlTermsOfUseSpecificScreen1());
			
			if (user.isOptinEmail() && centerInfo.hasSpecificTermsOfUseScreen2()) {
				bundle.putString("nextURL", centerInfo.getUrlTermsOfUseSpecificScreen2());
			}
			
			fragment.setArguments(bundle);
			this.changeMainFragment(fragment, true, true);
		} else {
			register();
		}
	}
	
	/**
	 * Card scanner goes to cardRegistration; facebook, twitter or googleplus go to
	 * fidRegistration; email or any other value goes to fullRegistration.
	 */
	public void register() {
		
		if (origin.equals(Origin.CARD_SCANNER.getName())) {
			this.cardRegistration();
		} else if (isFromSocialNetwork()) {
			this.fidRegistration();
		} else {
			this.fullRegistration();
		}
	}
	
	/**
	 * Registers from the email form; onNext stores the customer and token, records the returned
	 * Gigya session, then uploads images if hasImage finds any, otherwise shows the confirmation.
	 */
	public void fullRegistration() {
		
		mDataManager.registerByEmail(user).subscribe(new Subscriber<LoginResponse>() {
			
			@Override
			public void onCompleted() {
			
			}
			
			@Override
			public void onError(Throwable e) {
				
				getCurrentFragment().hideProgress();
				
				// 500 is kept for non-HTTP failures such as a dropped connection; an HTTP failure
				// replaces it with the response code, and a parsed error body replaces that in
				// turn, so an HTTP 400 whose body carries status 409 is shown as 409.
				int statusCode = 500;
				if (e instanceof HttpException) {
					statusCode = ((HttpException) e).code();
					WebServiceError error = OrchestratorAPIService.Factory.getError((HttpException) e);
					
					if (error != null) {
						statusCode = error.getStatus();
					}
				}
				
				getCurrentFragment().showWebServiceError(statusCode, null);
			}
			
			@Override
			public void onNext(LoginResponse response) {
				
				// The customer and token are set in memory first, so uploadImages can read the
				// current user through ContainerActivity.
				ContainerActivity.setUser(response.getCustomer());
				LoginResponse.GigyaSession gigyaSession = response.getSession();
				ContainerActivity.setToken(gigyaSession.getAuthorization());
				
				// The customer is serialized to JSON and written with the authorization to shared
				// preferences; apply commits in the background without blocking this callback.
				String userJson = new Gson().toJson(response.getCustomer());
				getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE).edit().putString(
						"com.pritalia.fidelite.SHARED_PREF_USER", userJson)
						.putString("com.pritalia.fidelite.SHARED_PREF_AUTHORIZATION", response.getSession().getAuthorization()).apply();
				
				// Runs before uploadImages, whose success path updates the Gigya profile through
				// the same manager.
				gigyaManager.setSession(gigyaSession.getGtoken(), gigyaSession.getGsecret());
				
				if (hasImage()) {
					uploadImages(response.getCustomer().getCustomerId());
				} else {
					getCurrentFragment().hideProgress();
					changeMainFragment(new ConfirmationFragment(), true);
				}
			}
		});
	}
	
	public void fidRegistration(){
		
		// Sends the Gigya session already held from the social login along with the form data;
		// onNext stores the customer and token but does not replace that session.
		mDataManager.registerBySocialNetwork(gigyaManager.getSessionToken(), gigyaManager.getSessionSecret(),user).subscribe(new Subscriber<LoginResponse>() {
			
			@Override
			public void onCompleted() {
			
			}
			
			@Override
			public void onError(Throwable e) {
				
				getCurrentFragment().hideProgress();
				
				int statusCode = 500;
				if (e instanceof HttpException) {
					statusCode = ((HttpException) e).code();
					WebServiceError error = OrchestratorAPIService.Factory.getError((HttpException) e);
					
					if (error != null) {
						statusCode = error.getStatus();
					}
				}
				
				getCurrentFragment().showWebServiceError(statusCode, null);
			}
			
			@Override
			public void onNext(LoginResponse response) {
				
				ContainerActivity.setUser(response.getCustomer());
				LoginResponse.GigyaSession gigyaSession = response.getSession();
				ContainerActivity.setToken(gigyaSession.getAuthorization());
				
				String userJson = new Gson().toJson(response.getCustomer());
				getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE).edit().putString("com.pritalia.fidelite.SHARED_PREF_USER", userJson)
						.putString("com.pritalia.fidelite.SHARED_PREF_AUTHORIZATION", response.getSession().getAuthorization()).apply();

				// Social registration always calls uploadImages, which sends the social
				// picture URL when there is one.
				uploadImages(response.getCustomer().getCustomerId());
			}
		});
	}
	
	public void cardRegistration(){

		// The customer id is set from the user's id, as a string, before the request is made; an
		// id of 42 becomes customer id "42".
		user.setCustomerId(String.valueOf(user.getId()));
		// After the request, card registration ends like the email route: stored session, then
		// images or confirmation.
		mDataManager.registerByCardRecognition(user).subscribe(new Subscriber<LoginResponse>() {
			
			@Override
			public void onCompleted() {
			
			}
			
			@Override
			public void onError(Throwable e) {
				
				getCurrentFragment().hideProgress();
				
				int statusCode = 500;
				if (e instanceof HttpException) {
					statusCode = ((HttpException) e).code();
					WebServiceError error = OrchestratorAPIService.Factory.getError((HttpException) e);
					
					if (error != null) {
						statusCode = error.getStatus();
					}
				}
				
				getCurrentFragment().showWebServiceError(statusCode, null);
			}
			
			@Override
			public void onNext(LoginResponse response) {
				
				ContainerActivity.setUser(response.getCustomer());
				LoginResponse.GigyaSession gigyaSession = response.getSession();
				ContainerActivity.setToken(gigyaSession.getAuthorization());
				
				String userJson = new Gson().toJson(response.getCustomer());
				getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE).edit().putString("com.pritalia.fidelite.SHARED_PREF_USER", userJson)
						.putString("com.pritalia.fidelite.SHARED_PREF_AUTHORIZATION", response.getSession().getAuthorization()).apply();
				
				gigyaManager.setSession(gigyaSession.getGtoken(), gigyaSession.getGsecret());
				
				if (hasImage()) {
					uploadImages(response.getCustomer().getCustomerId());
				} else {
					getCurrentFragment().hideProgress();
					changeMainFragment(new ConfirmationFragment(), true);
				}
			}
			
		});
	}
	
	/**
	 * && binds tighter than ||, so this is true when either URI is set, or when the user has an
	 * original picture with a non-empty URL; a picture object with an empty URL counts as no
	 * image.
	 */
	private boolean hasImage() {
		
		return pictureUri != null || backgroundUri != null
				|| user.getOriginalPicture() != null && StringUtils.isNotEmpty(user.getOriginalPicture().getUrl());
	}
	
	public void uploadImages(final String fidId) {
		
		// The registered id is set on the in-memory current user before any upload starts, so
		// ContainerActivity must already hold a user, as each registration's onNext ensures.
		ContainerActivity.getCurrentUser().setCustomerId(fidId);
		
		// Upload the user pictures
		CloudinaryAPIManager manager = CloudinaryAPIManager.getInstance(this);
		
		// The callback is installed before the uploads below are launched and serves both the
		// social and the local-file paths.
		manager.setCallBack(new DataAndErrorCallback<User>() {
			
			@Override
			public void dataLoadingFailed(boolean isNetwordUnAvailable, String errorMessage) {
				
				getCurrentFragment().hideProgress();
				LOGGER.e("CloudinaryAPIManager : " + errorMessage);
				Toast.makeText(FormActivity.this, getString(R.string.patch_problem), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void dataLoaded(final User user) {
				
				getCurrentFragment().hideProgress();
				// Setting current User
				ContainerActivity.setUser(user);
				
				// The Gigya profile update does not hold up the confirmation below; a non-zero
				// error code is only logged.
				gigyaManager.setProfileInfo(new GSResponseListener() {
					
					@Override
					public void onGSResponse(String methodName, GSResponse response, Object context) {
						
						if (response.getErrorCode() != 0) {
							
							LOGGER.e("Requ\u00eate \u00e9chou\u00e9e : echec de la mise a jour du profil Gigya " + response);
						}
					}
				}, FormActivity.this);

				// Only card scanner registrations set a Gigya provider, using the same card name
				// as the origin.
				if(origin.equals(Origin.CARD_SCANNER.getName())){
					gigyaManager.setProvider(Origin.CARD_SCANNER.getName());
				}
				changeMainFragment(new ConfirmationFragment(), true);
			}
		});
		
		// Launch the upload of the medias
		if (isFromSocialNetwork()) {
			
			// Without a picture URL no upload is started, so the confirmation is shown directly.
			if (user.getOriginalPicture() != null && StringUtils.isNotEmpty(user.getOriginalPicture().getUrl())) {
				
				manager.uploadImageForBothPictures(user.getOriginalPicture().getUrl());
			} else {
				
				getCurrentFragment().hideProgress();
				changeMainFragment(new ConfirmationFragment(), true);
			}
		} else {
			
			// An email or card user whose only image is an original picture URL reaches this
			// branch, because hasImage counted that URL; no upload starts and the confirmation is
			// shown at once.
			if (getPictureUri() == null && getBackgroundUri() == null) {
				
				getCurrentFragment().hideProgress();
				changeMainFragment(new ConfirmationFragment(), true);
			}
			
			if (getPictureUri() != null) {
				
				// Picture and background go up as separate uploads; the callback runs once, when
				// every upload started here is done.
				InputStream imageStream = ImageUtils.getInputStreamFromUri(getPictureUri(), this);
				manager.uploadCroppedImage(imageStream);
			}
			
			if (getBackgroundUri() != null) {
				
				// The background goes up through uploadOriginalImage, while the profile picture
				// above uses uploadCroppedImage.
				InputStream backgroundStream = ImageUtils.getInputStreamFromUri(getBackgroundUri(), this);
				manager.uploadOriginalImage(backgroundStream);
			}
		}
	}
	
	/**
	 * ************************************************************
	 * ********************** Getters and Setters
	 * ************************************************************
	 * Getter for user
	 */
	public User getCurrentUser() {
		
		return user;
	}
	
	/**
	 * Only facebook, twitter and googleplus count as social; card and email do not.
	 */
	public boolean isFromSocialNetwork() {
		
		return origin.equals(Origin.FACEBOOK.getName()) || origin.equals(Origin.TWITTER.getName()) || origin.equals(Origin.GOOGLE_PLUS.getName());
	}
	
	public Uri getBackgroundUri() {
		
		return this.backgroundUri;
	}
	
	public Uri getPictureUri() {
		
		return this.pictureUri;
	}
	
	public void setUser(User user) {
		this.user = user;
	}
	
	public void setBackgroundUri(Uri backgroundUri) {
		this.backgroundUri = backgroundUri;
	}
	
	public void setPictureUri(Uri pictureUri) {
		this.pictureUri = pictureUri;
	}
	
	/**
	 * Brings the bar back with its home and up arrow after hideActionBar; both methods do nothing
	 * when no support action bar was set.
	 */
	public void showActionBar() {
		
		if (mActionBar != null) {
			
			mActionBar.show();
			mActionBar.setDisplayShowHomeEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
	
	public void hideActionBar() {
		
		if (mActionBar != null) {
			
			mActionBar.hide();
		}
	}
}
