/*
 * Shows the image given by the launching intent's data URI in a square crop view, with an overlay
 * shape and an optional watermark, then hands a result back to the caller. The crop button caches
 * the cropped bitmap and returns its URI with RESULT_OK. The retake button returns
 * RESULT_FIRST_USER with no data. The aspect fields are saved and restored when the activity is
 * recreated.
 */
package com.pritalia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.ui.component.CropImageView;
import com.pritalia.R;
import com.pritalia.helper.Logger;
import com.pritalia.ui.utils.ImageUtils;

public class CropActivity extends AppCompatActivity {
	
	public static final String ARG_HAS_WATERMARK = "hasWatermark";
	public static final String ARG_OVERLAY_SHAPE = "overlayShape";
	
	/**
	 * Used for both axes, so the crop frame is always square: 10:10 is a 1:1 ratio.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	private static final Logger LOGGER = Logger.getLogger(CropActivity.class);
	
	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
	
	@BindView(R.id.cropImageView)
	CropImageView mcropImage;
	
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		
		super.onSaveInstanceState(bundle);
		bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
		bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		
		super.onRestoreInstanceState(bundle);
		// getInt returns 0 for a key that is absent from the bundle.
		mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
		mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropper_fragment);
		ButterKnife.bind(this);
		
		// Shape used when the intent has no extras or no overlay shape key.
		int overlayShape = 1;
		
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			
			overlayShape = intent.getExtras().getInt(ARG_OVERLAY_SHAPE, 1);
			
		}
		
		Uri data = intent.getData();
		// The bitmap is decoded at reduced size from the URI passed as intent data, not from an
		// extra.
		Bitmap img = ImageUtils.getreducedBitmapFromUri(data, this);
		
		mcropImage.setImageBitmap(img);
		mcropImage.setOverlayShape(overlayShape);
		// The watermark stays hidden unless the caller passes ARG_HAS_WATERMARK as true.
		findViewById(R.id.crop_watermark).setVisibility(intent.getBooleanExtra(ARG_HAS_WATERMARK, false) ? View.VISIBLE : View.GONE);
		mcropImage.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
	}
	
	@OnClick(R.id.cropButton)
	void cropClick() {
		
		Bitmap bm = mcropImage.getCroppedImage();
		// The cropped bitmap is cached under the fixed name profile_picture, and its URI goes back
		// in the result intent's data.
		Uri img = ImageUtils.getUriFromCachedBitmap(this, "profile_picture", bm);
		
		Intent resultIntent = new Intent();
		resultIntent.setData(img);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
	
	@OnClick(R.id.retake_button)
	void retakeClick() {
		
		// No data is returned; the distinct result code lets the caller tell a retake apart from
		// RESULT_OK and RESULT_CANCELED.
		setResult(Activity.RESULT_FIRST_USER);
		finish();
	}
}
