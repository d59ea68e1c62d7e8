/*
 * An AsyncImageView that can be paired with a PhotoViewAttacher for zooming. Each time a new
 * bitmap is set, the attacher, if one is present, is told to update so its zoom state matches the
 * new image. The view creates no attacher itself; the caller must supply it through the setter.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ZoomableAsyncImageView extends AsyncImageView
{
	
	public ZoomableAsyncImageView(Context context)
	{
		super(context);
	}
	
	public ZoomableAsyncImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ZoomableAsyncImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	private PhotoViewAttacher photoViewAttacher;

	public PhotoViewAttacher getPhotoViewAttacher()
	{
		return photoViewAttacher;
	}
	
	public void setPhotoViewAttacher(PhotoViewAttacher photoViewAttacher)
	{
		this.photoViewAttacher = photoViewAttacher;
	}
	
	@Override
	public void setImgDrawable(Bitmap bitmap)
	{
		// The superclass sets the drawable first, so update measures the new image rather than the
		// old one.
		super.setImgDrawable(bitmap);
		if(photoViewAttacher != null)
			photoViewAttacher.update();
	}
}
