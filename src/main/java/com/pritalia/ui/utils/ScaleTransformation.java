/*
 * Glide bitmap transformation that rescales every image so its longer side is 1080 pixels. It
 * keeps the aspect ratio and ignores the requested outWidth and outHeight, so smaller images are
 * enlarged.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class ScaleTransformation extends BitmapTransformation {
	
	private static final int DEFAULT_MAX_IMAGE_SIZE = 1080;

	public ScaleTransformation(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
			int outWidth, int outHeight) {
		
		int originalWidth = toTransform.getWidth();
		int originalHeight = toTransform.getHeight(); 

		int width = originalWidth;
		int height = originalHeight;

		float ratio = (float)width/height;
		
		// landscape images are fitted on width, the others on height
		if (ratio > 1) {
			width = DEFAULT_MAX_IMAGE_SIZE;
			height = (int)(width/ratio);
		} else {
			height = DEFAULT_MAX_IMAGE_SIZE;
			width = (int)(height * ratio);
		}

		return Bitmap.createScaledBitmap(toTransform, width, height, true);
	}

	@Override
	public String getId() {
		// Glide uses this identifier as part of the cache key for transformed results.
		return "scale";
	}

}
