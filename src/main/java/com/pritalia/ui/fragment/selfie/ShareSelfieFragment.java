/*
 * Last step of the selfie flow. It uploads the stored selfie as Base64, shows a square watermarked
 * preview, and offers sharing to Facebook, Instagram or a system chooser with a link built from
 * the uploaded photo id. afterSetContentView starts the upload and wires the buttons.
 * OnSelfieUploadDone, an Otto subscriber, receives the id, stores it in mPhotoId and in
 * preferences, hides the progress bar and makes the share layout visible. Toolbar handling in
 * onResume and onPause follows the intro screen. Back and the end button both replace this screen
 * with the news fragment.
 */
package com.pritalia.ui.fragment.selfie;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.pritalia.R;
import com.pritalia.helper.FileHelper;
import com.pritalia.helper.ToolbarColorHelper;
import com.pritalia.helper.UBSharedPreferencesHelper;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.actus.NewsFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.webservice.WebserviceUrlBuilder;
import com.pritalia.webservice.event.EventSelfie;
import com.pritalia.webservice.service.ServiceSelfie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ShareSelfieFragment extends URContainerFragment {

    /**
     * Each package name is checked against the installed apps and also used as the explicit target
     * of its share intent.
     */
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private Menu mMenu;
    /**
     * Null until OnSelfieUploadDone succeeds; any share intent built before then passes null to
     * getHeadooShareUrl.
     */
    private String mPhotoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
	protected void afterSetContentView()
	{
		// The upload reads the stored URI now, before addWatermark runs on first layout, so it
		// sends the image without the watermark. encodeImage returns null when the file cannot be
		// opened.
		ServiceSelfie.getTokenAndPostSelfie(getActivity(), encodeImage(UBSharedPreferencesHelper.getSelfieImageUri()));

        if (null != getMainLayout()) {
            final ImageView imageView = (ImageView) getMainLayout().findViewById(R.id.fragment_selfie_share_image_view);
            // The work waits for a global layout because addWatermark and the height below need
            // the view's measured width. The listener removes itself so this runs once.
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // addWatermark may replace the stored URI, so setImageURI below reads it
                    // afterwards and shows the watermarked copy.
                    addWatermark(UBSharedPreferencesHelper.getSelfieImageUri());

                    // Setting the height to the width makes the view square, matching the size ×
                    // size bitmap built in addWatermark.
                    imageView.getLayoutParams().height = imageView.getWidth();

                    imageView.setImageURI(UBSharedPreferencesHelper.getSelfieImageUri());

                    imageView.requestLayout();

                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });



            // The Facebook button is enabled and given a click listener only when the app is
            // installed; otherwise it shows the disabled icon and stays disabled.
            if (isPackageExisted(FACEBOOK_PACKAGE)) {

                ((ImageView)getMainLayout().findViewById(R.id.fragment_selfie_share_facebook)).setImageResource(R.drawable.ic_selfie_share_facebook);
                getMainLayout().findViewById(R.id.fragment_selfie_share_facebook).setEnabled(true);

                getMainLayout().findViewById(R.id.fragment_selfie_share_facebook).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareFacebook();
                    }
                });
            } else {
                ((ImageView)getMainLayout().findViewById(R.id.fragment_selfie_share_facebook)).setImageResource(R.drawable.ic_selfie_share_facebook_disabled);
                getMainLayout().findViewById(R.id.fragment_selfie_share_facebook).setEnabled(false);

            }


            // Same enable-or-disable rule as Facebook, applied to the Instagram button.
            if (isPackageExisted(INSTAGRAM_PACKAGE)) {

                ((ImageView)getMainLayout().findViewById(R.id.fragment_selfie_share_instagram)).setImageResource(R.drawable.ic_selfie_share_instagram);
                getMainLayout().findViewById(R.id.fragment_selfie_share_instagram).setEnabled(true);

                getMainLayout().findViewById(R.id.fragment_selfie_share_instagram).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareInstagram();
                    }
                });
            } else {
                ((ImageView)getMainLayout().findViewById(R.id.fragment_selfie_share_instagram)).setImageResource(R.drawable.ic_selfie_share_instagram_disabled);
                getMainLayout().findViewById(R.id.fragment_selfie_share_instagram).setEnabled(false);
            }

            getMainLayout().findViewById(R.id.fragment_selfie_share_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareMessage();

                }
            });

            getMainLayout().findViewById(R.id.fragment_selfie_share_end_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    URFragment f = new NewsFragment();
                    ((ContainerActivity) getActivity()).changeMainFragment(f, false);
                }
            });
        }
    }

    /**
     * Back always opens the news fragment and returns true, so the press counts as handled.
     */
    @Override
    public boolean overrideBackPressed() {
        URFragment f = new NewsFragment();
        ((ContainerActivity) getActivity()).changeMainFragment(f, false);

        return true;
    }

    @Override
    public void onPause()
	{
		ToolbarColorHelper.colorizeToolbar(((ContainerActivity) getActivity()).getToolbar(), getResources().getColor(R.color.white), getActivity());
		((ContainerActivity) getActivity()).removeToolbarOverlay();
		((ContainerActivity) getActivity()).getToolbarState().isOverlay = false;
		((ContainerActivity) getActivity()).setToolbarTransparency(255);
		
		if(null != mMenu) {
			mMenu.findItem(R.id.actionbar_search).setVisible(true);
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		ToolbarColorHelper.colorizeToolbar(((ContainerActivity) getActivity()).getToolbar(), getResources().getColor(android.R.color.transparent), getActivity());
		((ContainerActivity) getActivity()).setToolbarOverlay();
		((ContainerActivity) getActivity()).getToolbarState().isOverlay = true;
		((ContainerActivity) getActivity()).setToolbarTransparency(0);
		
		if(null != mMenu) {
			mMenu.findItem(R.id.actionbar_search).setVisible(false);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		mMenu = menu;
		mMenu.findItem(R.id.actionbar_search).setVisible(false);
	}
	

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_selfie_share;
	}


    @OnClick(R.id.fragment_selfie_share_instagram)
    public void shareInstagram(){


        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);



        // Sends the link as text and the stored selfie as a stream, typed as PNG.
        shareIntent.setType("image/png");

        shareIntent.putExtra(Intent.EXTRA_TEXT,WebserviceUrlBuilder.getInstance(getActivity()).getHeadooShareUrl(mPhotoId));
        shareIntent.putExtra(Intent.EXTRA_STREAM, UBSharedPreferencesHelper.getSelfieImageUri());


        // setPackage limits the intent to that app; startActivity throws ActivityNotFoundException
        // when no matching activity exists.
        shareIntent.setPackage(INSTAGRAM_PACKAGE);
        startActivity(shareIntent);


    }

    @OnClick(R.id.fragment_selfie_share_facebook)
    public void shareFacebook() {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        // Facebook receives only the link as plain text, with no image attached.
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_TEXT,WebserviceUrlBuilder.getInstance(getActivity()).getHeadooShareUrl(mPhotoId));

        shareIntent.setPackage(FACEBOOK_PACKAGE);

        startActivity(shareIntent);
    }

    @OnClick(R.id.fragment_selfie_share_message)
    public void shareMessage(){


        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        shareIntent.setType("image/png");

        shareIntent.putExtra(Intent.EXTRA_TEXT,WebserviceUrlBuilder.getInstance(getActivity()).getHeadooShareUrl(mPhotoId));
        shareIntent.putExtra(Intent.EXTRA_STREAM, UBSharedPreferencesHelper.getSelfieImageUri());

        // No package is set here, so the chooser lists every app that accepts this intent.
        startActivity(Intent.createChooser(shareIntent, "Share to"));


    }


    /**
     * Scans all installed applications (flags 0) and returns true on the first exact package-name
     * match, or false after the full list.
     */
    private boolean isPackageExisted(String targetPackage){
        boolean found = false;

        PackageManager pm=getActivity().getPackageManager();
        List<ApplicationInfo> packages=pm.getInstalledApplications(0);

        for (ApplicationInfo packageInfo : packages) {

            if(packageInfo.packageName.equals(targetPackage))
            {
                found=true;
                break;
            }
        }
        return found;
    }


    @Subscribe
    public void OnSelfieUploadDone(EventSelfie event) {

        // The progress bar hides on both outcomes. On error the share layout is not made visible
        // and mPhotoId keeps its previous value.
        getMainLayout().findViewById(R.id.fragment_selfie_share_progress_bar).setVisibility(View.GONE);

        if(event.getError() == null){
            mPhotoId = event.getResult();

            UBSharedPreferencesHelper.setSelfieHeadooPhotoId(mPhotoId);

            getMainLayout().findViewById(R.id.fragment_selfie_share_share_layout).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Scales the image to size × size, where size is the view's width, without keeping its aspect
     * ratio. It then draws a watermark scaled to half that width, with its ratio kept, at the
     * bottom-right corner. Example: size 1080 and a 200×100 watermark give 540×270, drawn at x
     * 540, y 810. The result is cached, then saved through FileHelper. On IOException the stored
     * URI is left unchanged.
     */
    private void addWatermark(Uri imageUri){

        try {
            Bitmap source = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);


            int size = getMainLayout().findViewById(R.id.fragment_selfie_share_image_view).getWidth();

            Bitmap imageResized = Bitmap.createScaledBitmap(source, size, size,false);

            source.recycle();

            int w, h;

            w = imageResized.getWidth();

            h = imageResized.getHeight();

            Bitmap result = Bitmap.createBitmap(w, h, imageResized.getConfig());

            Canvas canvas = new Canvas(result);

            canvas.drawBitmap(imageResized, 0, 0, null);

            Bitmap waterMark = BitmapFactory.decodeResource(getResources(), R.drawable.ic_selfie_watermark);

            // size/2 is an integer division done first, so an odd size rounds down: 1081 gives
            // 540.
            Bitmap waterMarkResized = Bitmap.createScaledBitmap(waterMark, size/2, waterMark.getHeight()*(size/2)/waterMark.getWidth(),false);

            waterMark.recycle();

            int x = w - waterMarkResized.getWidth();
            int y = h - waterMarkResized.getHeight() ;

            canvas.drawBitmap(waterMarkResized, x, y, null);


            imageResized.recycle();

            Uri img = ImageUtils.getUriFromCachedBitmap(getActivity(), "selfie", result);

            result.recycle();
            waterMarkResized .recycle();

            // A failed copy leaves the stored selfie URI as it was.
            Uri saved = FileHelper.save(img);
            if (saved != null) {
                UBSharedPreferencesHelper.setSelfieImageUri(saved);
            }


        } catch (IOException e) {
        }


    }

    /**
     * Reads the file at the URI's path into memory 1024 bytes at a time and returns it as Base64
     * with DEFAULT flags, which insert line breaks. Returns null if the file is not found; on a
     * read error it encodes whatever bytes were read so far.
     */
    private String encodeImage(Uri uri) {

        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(new File(uri.getPath()).getAbsolutePath());
        } catch (FileNotFoundException e) {
            return null;
        }

        byte[] buffer = new byte[1024];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int bytesRead;
        try {
            while((bytesRead = inputStream.read(buffer)) != -1)
            {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();

        }

        return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
    }
}
