/*
 * Base fragment for the app's screens: it inflates the content view, registers with two event
 * buses and gets injected, then runs the subclass setup hook, deferring it while a drawer menu is
 * open. On resume and pause it reports screen views to analytics trackers and an engagement
 * session, and on stop it saves the cache. It also runs a picture flow: a chooser dialog opens the
 * camera or gallery, the result goes to a crop screen, and the cropped image is shown in profile
 * image views or saved and shared as a selfie. The chosen URIs stay in fields for subclasses to
 * read.
 */
package com.pritalia.ui.fragment.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.microsoft.azure.engagement.EngagementAgent;
import com.microsoft.azure.engagement.EngagementAgentUtils;
import com.pritalia.R;
import com.pritalia.URApplication;
import com.pritalia.cache.URCache;
import com.pritalia.datas.Centre;
import com.pritalia.datas.DataManager;
import com.pritalia.helper.FileHelper;
import com.pritalia.helper.Logger;
import com.pritalia.helper.UBSharedPreferencesHelper;
import com.pritalia.helper.Utils;
import com.pritalia.service.AnalyticsLocationProvider;
import com.pritalia.ui.URScreenComponent;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.CropActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.fragment.selfie.ShareSelfieFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.service.ServiceBase;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

public abstract class URFragment extends Fragment implements URScreenComponent
{
	/**
	 * Assigned when activityComponent().inject(this) runs in onCreateView, so it cannot be read
	 * before the view is created.
	 */
	@Inject
	protected DataManager mdataManager;

	/**
	 * Logger
	 */
	private final static Logger LOGGER = Logger.getLogger(URFragment.class);

	/**
	 * Old tracking
	 */
	protected Tracker mOldGATracker;

	/**
	 * GA Trackers
	 */
	protected List<Tracker> mGATrackers;

	private EngagementAgent mEngagementAgent;

	private View contentView_;

	/**
	 * Views handed in by showProfilePictureDialog, kept so the crop result can be drawn into them
	 * later in onActivityResult; mPlaceholder may be null.
	 */
	private ImageView mbackground, mimage, mPlaceholder;
	/**
	 * Which dialog started the picture flow; cropImage and onActivityResult branch on it, so it
	 * must stay set across the camera, gallery and crop round trips.
	 */
	private int mOrigin;
	private ProgressDialog mdialog;
	/**
	 * File the camera writes into, read back when REQUEST_CODE_TAKE_PICTURE returns.
	 */
	private File picture;
	/**
	 * The two crop codes record the source, so a crop screen returning RESULT_FIRST_USER reopens
	 * the camera or the gallery to match.
	 */
	private final static int REQUEST_CODE_GALLERY = 1, REQUEST_CODE_TAKE_PICTURE = 2, REQUEST_CODE_CROP_IMAGE_CAMERA = 3,
			REQUEST_CODE_CROP_IMAGE_GALLERY = 4;
	private final static int ORIGIN_PROFILE = 1, ORIGIN_SELFIE = 2;

	/**
	 * imageUri is the cropped result and backgroundUri the uncropped source; the remove option
	 * clears both.
	 */
	private Uri imageUri, backgroundUri;

	/**
	 * isWaitingMenuClosed marks that afterSetContentView was skipped because the drawer was open
	 * and must still run once it closes.
	 */
	private boolean isMenuOpened = false, isWaitingMenuClosed, isImageDeleted = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// If the superclass gives no view, the subclass layout is inflated without attaching it,
		// because the fragment manager attaches the returned view.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);

		if (contentView_ == null) {
			contentView_ = inflater.inflate(getMainLayoutId(), container, false);
		}

		// Registration here is undone in onDestroyView, so each view lifetime registers once on
		// both buses.
		ServiceBase.getBus().register(this);
		DataManager.getBus().register(this);
		((URActivity) getActivity()).activityComponent().inject(this);

		// A container fragment created while the drawer is open postpones its setup;
		// onDrawerMenuClosed runs it later.
		if (this instanceof URContainerFragment && isMenuOpened) {
			isWaitingMenuClosed = true;
		}

		return contentView_;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Same condition as in onCreateView, negated: setup runs now unless it was marked to wait
		// for the drawer to close.
		if (!(this instanceof URContainerFragment) || !isMenuOpened) {
			afterSetContentView();
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Hides the host's loader before the buses are released.
		removeLoader();
		ServiceBase.getBus().unregister(this);
		DataManager.getBus().unregister(this);
	}

	/**
	 * Called once the content view is ready and no drawer menu is open
	 */
	protected abstract void afterSetContentView();

	/**
	 * Returns the main layout of the Fragment
	 * @return
	 */
	public View getMainLayout()
	{
		return contentView_;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id)
	{
		// Searches only this fragment's content view, not the whole activity, and gives null
		// before onCreateView; a wrong T fails with ClassCastException where the caller assigns
		// it.
		return contentView_ == null ? null : (T) contentView_.findViewById(id);
	}

	@Deprecated
	public Centre getCentre()
	{
		return Centre.getInstance();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		//
		// Start Azure Analytics session
		//
		mEngagementAgent.startActivity(getActivity(), getAnalyticsActivityName(), getAnalyticsActivityExtra());

		//
		// Send old app screen
		//
		if (mOldGATracker != null)
		{
			mOldGATracker.setScreenName(getAnalyticsActivityName());
			mOldGATracker.send(new HitBuilders.AppViewBuilder().build());
		}

		//
		// GA : send screen view to all trackers
		//
		if (Utils.isNotEmptyList(mGATrackers) && StringUtils.isNotEmpty(getAnalyticsName()))
		{
			for (Tracker tracker : mGATrackers)
			{								
				tracker.setScreenName(getAnalyticsName());
				tracker.send(new HitBuilders.AppViewBuilder().build());
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		//
		// End Azure Analytics session
		//
		mEngagementAgent.endActivity();
	}
	
	@Override
	public void onStop() {
		super.onStop();		
		// Pager fragments keep the activity's download listener; every other fragment removes it
		// when stopped, and the cache is saved on each stop.
		if (!(this instanceof PagerFragment))
			URCache.removeDownloadListener(getActivity());
		
		URCache.saveCache();
	}
	
	/**
	 * Display the error view
	 */
	protected void showErrorView() {
		if (getActivity() != null)
			((URActivity)getActivity()).showErrorView();
	}
	
	/**
	 * Hide the error view
	 */
	protected void hideErrorView() {
		// Only ContainerActivity and PreHomeActivity hosts are handled; any other host leaves its
		// error view as it is.
		if (getActivity() != null) {
			if (getActivity() instanceof ContainerActivity)
				((ContainerActivity)getActivity()).hideErrorView();
			else if (getActivity() instanceof PreHomeActivity)
				((PreHomeActivity)getActivity()).hideErrorView();
		}
	}

	/**
	 * Show the loader in pre-home or container
	 */
	public void showLoader() {
		if (getActivity() != null)
			((ProgressBar)getActivity().findViewById(R.id.loader)).setVisibility(View.VISIBLE);
	}

	/**
	 * Hide the loader in pre-home or container
	 */
	public void removeLoader() {
		if (getActivity() != null) {
			// The null check lets hosts without a loader view pass through, which also matters
			// because onDestroyView calls this.
			ProgressBar loader = (ProgressBar)getActivity().findViewById(R.id.loader);
			
			if (loader != null && loader.getVisibility() == View.VISIBLE)
				loader.setVisibility(View.GONE);
		}
	}

	/*									HOOK ON BACK EVENT			
	/ ============================================================================================================== /
	*/

	public boolean overrideBackPressed() {
		// The base returns false; subclasses override it to report whether they handled the back
		// press.
		return false;
	}

	/*									HOOK ON ANIMATION START/END
	/ ============================================================================================================== /
	*/
	protected void onAnimationStarted() {}
	protected void onAnimationEnded() {}
	protected void onAnimationRepeated() {}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation anim = super.onCreateAnimation(transit,enter, nextAnim);
		
		// When the superclass gives no animation but a transition resource was supplied, it is
		// loaded here so the hooks still fire; with nextAnim 0 and no superclass animation, none
		// of the hooks run.
		if (anim == null && nextAnim != 0)
    		anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

		if (anim != null) {
			anim.setAnimationListener(new Animation.AnimationListener() {
			    @Override
			    public void onAnimationStart(Animation animation) {
			        onAnimationStarted();
			    }

			    @Override
			    public void onAnimationEnd(Animation animation) {
			        onAnimationEnded();
			    }

			    @Override
			    public void onAnimationRepeat(Animation animation) {
			        onAnimationRepeated();
			    }
			});
		}
		
		return anim;
	}

	/*									LIFECYCLE
	/ ============================================================================================================== /
	*/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//
		// Old GA tracker
		//
		mOldGATracker = ((URApplication) getActivity().getApplication()).getTracker(
				URApplication.TrackerName.OLD_APP_TRACKER);

		//
		// Modular GA Trackers
		//
		mGATrackers = ((URApplication)getActivity().getApplication()).getGATrackers();

		//
		// Azure
		//
		mEngagementAgent = EngagementAgent.getInstance(getActivity());
	}

	/*									UTILS
	/ ============================================================================================================== /
	*/
	public final void runOnUiThread(Runnable action) 
	{
		// When the fragment is detached the action is silently dropped, and an exception from
		// posting is logged instead of thrown.
		if (getActivity() != null && isAdded())
		{
			try 
			{
				getActivity().runOnUiThread(action);
			} 
			catch (Exception e)
			{
				LOGGER.e("runOnUiThread error ", e);
			}
		}
	}

	/**
	 * DEPRECATED
	 * 
	 * Get the Azure analytics activity name
	 * 
	 * @return
	 */
	@Deprecated
	protected String getAnalyticsActivityName()
	{
		return EngagementAgentUtils.buildEngagementActivityName(getClass());
	}

	/**
	 * Get the analytics fragment name
	 * 
	 * @return the name of the fragment 
	 */
	protected String getAnalyticsFragmentName()
	{
	    // Example: "HomeFragment" gives "Home", while a class named just "Fragment" stays
	    // "Fragment" because of the length check, and "HomeScreen" is returned unchanged.
	    final String 	className = getClass().getSimpleName(), suffix = "Fragment";
	    String 			result;

	    //
	    // Retrieve default value
	    //
	    result = className;

	    //
	    // Make sure that the class name ends with the expected suffix before doing any treatment
	    //
	    if (className.endsWith(suffix) && className.length() > suffix.length())
	    {
	        //
	        // Remove suffix
	        //
	        result = className.substring(0, className.length() - suffix.length());
	    }
	    
	    return result;
	}
	
	
	/**
	 * GA analytics name
	 * @return
	 */
	protected String getAnalyticsName() 
	{
		// Returning null turns off the GA screen views sent in onResume.
		return null;
	}

	/**
	 * Get the Azure Analytics activity extra
	 * 
	 * @return
	 */
	protected Bundle getAnalyticsActivityExtra()
	{
		// Bundle passed as the activity extra when the engagement session starts in onResume.
		return AnalyticsLocationProvider.getInstance().getGeolocBundle();
	}

	/*								GESTION PHOTO DE PROFIL
	/ ==============================================================================================================
	*/
	public void showProfilePictureDialog(ImageView background, ImageView image, ImageView placeholder, final boolean hasImage)
	{
		// These fields outlive the dialog, because the picture is only drawn after the crop screen
		// returns.
		mbackground = background;
		mimage = image;
		mPlaceholder = placeholder;
		mOrigin = ORIGIN_PROFILE;

		// Shows the placeholder's current bitmap while the main image is hidden; the cast requires
		// the placeholder to hold a BitmapDrawable.
		if (placeholder != null)
			displayPlaceholder(((BitmapDrawable)mPlaceholder.getDrawable()).getBitmap());		

		String[] title;
		// With an image there are four items, starting with remove; without one there are three.
		if (hasImage)
			title = new String[]{getString(R.string.profile_picture_remove), getString(R.string.profile_picture_take), getString(R.string.profile_picture_pick), 
			getString(R.string.profile_picture_cancel)};
		else
			title = new String[]{getString(R.string.profile_picture_take), getString(R.string.profile_picture_pick), getString(R.string.profile_picture_cancel)};

		final CharSequence[] sequences = title;

		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.profile_picture_title))
		.setItems(title, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{			
				// Items are matched by their label text, not by index, because the list length
				// changes with hasImage. Remove empties the views, clears both URIs and sets
				// isImageDeleted for the subclass to read.
				if (sequences[which].equals(getString(R.string.profile_picture_remove )))
				{
					mbackground.setImageDrawable(null);
					mimage.setVisibility(View.GONE);
					if (mPlaceholder != null)
						displayPlaceholder(((BitmapDrawable)mPlaceholder.getDrawable()).getBitmap());

					imageUri = null;
					backgroundUri = null;
					isImageDeleted = true;
				}

				if (sequences[which].equals(getString( R.string.profile_picture_take )))
				{
					takePicture();
				}

				if (sequences[which].equals(getString( R.string.profile_picture_pick )))
				{
					openGallery();
				}

				if (sequences[which].equals(getString( R.string.profile_picture_cancel)))
				{
					dialog.dismiss();
				}
			}
		}).show();
	}

	/**
	 * Display popup for selecting a selfie picture
	 */
	public void showSelfiePictureDialog() 
	{

		// The selfie flow leaves the view fields alone; its cropped result goes to
		// ShareSelfieFragment instead of the image views.
		mOrigin = ORIGIN_SELFIE;

		final String[] title = new String[]{getString(R.string.profile_picture_take), getString(R.string.profile_picture_pick), getString(R.string.profile_picture_cancel)};

		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.profile_picture_title))
		.setItems(title, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{			
				if (title[which].equals(getString( R.string.profile_picture_take )))
				{
					takePicture();
				}

				if (title[which].equals(getString(R.string.profile_picture_pick)))
				{
					openGallery();
				}

				if (title[which].equals(getString( R.string.profile_picture_cancel)))
				{
					dialog.dismiss();
				}
			}
		}).show();
	}

	private void takePicture()
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Nothing happens if no camera app resolves, or if creating the file fails, in which case
		// the error is only logged.
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) 
		{			
			picture = null;

			try
			{
				picture = ImageUtils.createImageFile(getActivity());
			}
			catch (IOException ex)
			{
				LOGGER.e("Error occurred while creating the File : " + ex);
			}						
			
			if (picture != null) 
			{
				// The file URI is passed as EXTRA_OUTPUT so the camera writes into picture; the
				// result intent is not read for this request.
				Uri uri = Uri.fromFile(picture);	
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
			}
		}
	}

	private void openGallery()
	{
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");

		// Without an app that can pick images, no activity is started.
		if (photoPickerIntent.resolveActivity(getActivity().getPackageManager()) != null)
			startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);		
	}

	private void cropImage(Uri img, int mode)
	{		
		// The source is stored before cropping so the profile flow can later draw its background
		// from the uncropped picture.
		backgroundUri = img;

		Intent intent = new Intent(getActivity(), CropActivity.class);

		// Watermark only for selfies
		intent.putExtra("hasWatermark", (mOrigin == ORIGIN_SELFIE));		

		switch (mOrigin)
		{
		case ORIGIN_SELFIE:
			intent.putExtra("overlayShape", 1);
			break;

		default:
			intent.putExtra("overlayShape", 0);
			break;
		}

		intent.setData(img);
		// The mode doubles as the request code; any value other than the two crop codes starts
		// nothing.
		switch (mode)
		{
		case REQUEST_CODE_CROP_IMAGE_CAMERA:
			startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE_CAMERA);
			break;

		case REQUEST_CODE_CROP_IMAGE_GALLERY:
			startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE_GALLERY);
			break;
		}
	}

	private void displayImages(Bitmap img, Bitmap croppedImg) 
	{		
		mimage.setImageBitmap(croppedImg);

		// The uncropped picture is handed to ImageUtils.blurImageWithEffect with mbackground as
		// the target, while the cropped bitmap goes straight into mimage.
		ImageUtils.blurImageWithEffect(false, 80, true, img, mbackground, getActivity());

		// The placeholder is swapped for the image only when a placeholder view exists.
		if (mPlaceholder != null)
		{
			mPlaceholder.setVisibility(View.INVISIBLE);
			mimage.setVisibility(View.VISIBLE);
		}
	}

	private void displayPlaceholder(Bitmap placeholder)
	{
		// The placeholder is shown only while the main image is not visible.
		if (mPlaceholder != null && mimage.getVisibility() != View.VISIBLE)
		{
			mPlaceholder.setVisibility(View.VISIBLE);
			mPlaceholder.setImageBitmap(placeholder);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{  
		// Flow: camera goes to the gallery copy and then to the camera crop, gallery goes to the
		// gallery crop, and a crop result is either displayed or shared. Results that are not
		// RESULT_OK or RESULT_FIRST_USER match no branch and are ignored.
		if (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == Activity.RESULT_OK) 
		{
			//PERMET DE SAUVEGARDER L'IMAGE DANS LA GALLERIE
			Uri imageUri = ImageUtils.galleryAddPic(picture, getActivity());

			// This local imageUri shadows the field, which is set only from the crop result; a
			// null here ends the flow.
			if (imageUri != null)
				cropImage(imageUri, REQUEST_CODE_CROP_IMAGE_CAMERA);
		}
		else if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK)
		{	        
			// Content URI of the image picked in the gallery.
			Uri selectedImage = data.getData();
			cropImage(selectedImage, REQUEST_CODE_CROP_IMAGE_GALLERY);
		}
		
		// After crop
		else if ((requestCode == REQUEST_CODE_CROP_IMAGE_CAMERA || requestCode == REQUEST_CODE_CROP_IMAGE_GALLERY) && resultCode == Activity.RESULT_OK)
		{		
			// The crop result becomes the URI later returned by getImageUri.
			imageUri = data.getData();

			if (mOrigin == ORIGIN_PROFILE)
			{
				Bitmap background, croppedImg;

				// Background
				background = ImageUtils.getreducedBitmapFromUri(backgroundUri, getActivity());

				// Cropped image
				croppedImg =  ImageUtils.getreducedBitmapFromUri(imageUri, getActivity());				

				// The background is decoded from the uncropped source and the foreground from the
				// cropped result.
				displayImages(background, croppedImg);
			}
			
			else if (mOrigin == ORIGIN_SELFIE && getActivity() instanceof ContainerActivity)
			{
				// A failed copy gives no selfie to share.
				Uri selfieUri = FileHelper.save(imageUri);
				if (selfieUri != null)
				{
					// The saved URI is stored in shared preferences before the main fragment is
					// switched; on a host other than ContainerActivity the selfie result does
					// nothing.
					UBSharedPreferencesHelper.setSelfieImageUri(selfieUri);

					final URFragment fragment = new ShareSelfieFragment();
					((ContainerActivity)getActivity()).changeMainFragment(fragment, true, true);
				}
			}
		}

		// Restart picture selection
		else if (requestCode == REQUEST_CODE_CROP_IMAGE_CAMERA && resultCode == Activity.RESULT_FIRST_USER)
		{		
			// RESULT_FIRST_USER from the crop screen restarts the same source: the camera after a
			// camera crop, the gallery after a gallery crop.
			takePicture();
		}

		else if (requestCode == REQUEST_CODE_CROP_IMAGE_GALLERY && resultCode == Activity.RESULT_FIRST_USER) 
		{  
			openGallery();
		}
	}

	public List<Tracker> getGATrackers()
	{
		return mGATrackers;
	}

	/*								Getter Setter Image
	/ ==============================================================================================================
	*/
	public Uri getImageUri() {
		return imageUri;
	}

	public Uri getBackgroundUri() {
		return backgroundUri;
	}

	/**
	 * Stays true until setImageDeleted resets it; picking a new picture does not clear it.
	 */
	public boolean isImageDeleted() {
		return isImageDeleted;
	}

	public void setImageDeleted(boolean isImageDeleted) {
		this.isImageDeleted = isImageDeleted;
	}

	/*								WEBSERVICE UTILS
	/ ============================================================================================================== /
	*/
	public void showProgress() 
	{
		// Each call builds a new dialog and replaces the reference, so hideProgress dismisses only
		// the most recent one.
		mdialog = new ProgressDialog(getActivity());
		mdialog.setMessage(getActivity().getResources().getString(R.string.label_waiting));
		mdialog.setCancelable(false);
		mdialog.show();
	}

	public void hideProgress() 
	{
		if (mdialog != null)
			mdialog.dismiss();
	}

	public void showWebServiceError(int errorCode, DialogInterface.OnClickListener listener) 
	{
		// Dismisses the progress dialog first; the error dialog cannot be cancelled and closes
		// only through OK, which calls the listener. The message shows the service-unavailable
		// line followed by a line with the error code.
		hideProgress();
		if (getActivity() != null)
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle(getString(R.string.prehome_webservice_error_title)).setMessage(
					getString(R.string.label_error_service_unavailable) + "\n"
							+ getString(R.string.prehome_webservice_error_code, errorCode)).setCancelable(false)
							.setPositiveButton("OK", listener).show();
		}
	}	

	/*								ADD MENU UTILS
	/ ============================================================================================================== /
	*/
	public void onDrawerMenuClosed() {
		isMenuOpened = false;

		// Runs the deferred setup at most once, then clears the wait flag.
		if (isWaitingMenuClosed) {
			afterSetContentView();
			isWaitingMenuClosed = false;
		}
	}

	public void onDrawerMenuOpened() {
		// Only sets the flag; setup that has already run is not undone.
		isMenuOpened = true;
	}
}
