/*
 * Shows either a placeholder drawable or an image fetched by URL, inside a RelativeLayout holding
 * an ImageView and a centred indeterminate ProgressBar. Public setters store a value and call
 * setState, which runs reloadUI only when the state actually changes. reloadUI works as a small
 * state machine: it starts the fetch through Datas, then renders the default, loading or loaded
 * look. AsyncImageDataCallBack brings the bitmap back through setImgDrawable(Bitmap). Detaching
 * drops the image and marks the state -1, and reattaching restarts from STATE_NULL, so the URL is
 * fetched again.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.callback.DataCallback;

public class AsyncImageView extends RelativeLayout  {
	/**
	 * Remembers the view and the URL it asked for, and applies a result only if the view still
	 * holds that same URL. A reused view that was given a new URL in the meantime therefore
	 * ignores the older image. After applying, the view reference is dropped, and a null bitmap
	 * sends the view to its default state.
	 */
	public static class AsyncImageDataCallBack implements DataCallback<Bitmap> {
		protected AsyncImageView caller = null;
		
		protected String url = null;
		
		protected AsyncImageDataCallBack(AsyncImageView caller, String url) {
			super();
			this.caller = caller;
			this.url = url;
		}

		@Override
		public void dataLoaded(Bitmap data) {
			if (url.equals(caller.getImgUrl())) {
				caller.setImgDrawable(data);
				caller = null;
			}
		}
	}
	
	/**
	 * State codes read by reloadUI; -1, used in state, means not yet started or detached.
	 */
	protected static int STATE_NULL = 0;  
	
	protected static int STATE_DEFAULT = 1;  
	
	protected static int STATE_LOADING = 2; 
	
	protected static int STATE_LOADED = 3; 

	/**
	 * Indexed by the imageScaleType attribute; initDefault resets an index outside 0..7 to 0.
	 */
	protected static final ScaleType[] sScaleTypeArray = {
		ScaleType.MATRIX,
		ScaleType.FIT_XY,
		ScaleType.FIT_START,
		ScaleType.FIT_CENTER,
		ScaleType.FIT_END,
		ScaleType.CENTER,
		ScaleType.CENTER_CROP,
		ScaleType.CENTER_INSIDE
	};
	
	protected ProgressBar loadingProgress = null;
	
	protected ImageView iv = null;
	
	protected String imgUrl;
	
	/**
	 * Width handed to the image loader along with the URL; it stays 0 unless setImgUrl(String,
	 * int) sets it.
	 */
	protected int viewWidth = 0;

	protected int rotation = 0;

	protected Drawable defaultImg;
	
	protected boolean showDefaultWhileLoading = true;
	
	protected boolean showLoader = true;
	
	protected int imageScaleType = 0;
	
	protected int ivWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	
	protected int ivHeight = ViewGroup.LayoutParams.MATCH_PARENT;
	
	/**
	 * Starts at -1 so that the setState(STATE_NULL) at the end of initView counts as a change and
	 * triggers the first render.
	 */
	protected int state = -1;
	
	protected boolean stateChanged = true;
	
	protected Drawable imgDrawable = null;

	public AsyncImageView(Context context) {
		super(context);
		init(null);
		// init must come first, because initView reads ivWidth and ivHeight and initDefault reads
		// defaultImg and imageScaleType.
		initView(context, null);
	}
	
	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
		initView(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
		initView(context, attrs);
	}

	protected void initView(Context ctx, AttributeSet attrs) {
		// The same attribute set is handed to both children, so they read the XML attributes too.
		iv = new ImageView(getContext(), attrs);
		loadingProgress = new ProgressBar(getContext(), attrs);
		loadingProgress.setIndeterminate(true);
		LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(CENTER_IN_PARENT, -1);
		loadingProgress.setLayoutParams(rlp);		
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(ivWidth, ivHeight);
		rlp2.addRule(CENTER_IN_PARENT, -1);
		iv.setLayoutParams(rlp2);
		iv.setPadding(0, 0, 0, 0);	
		iv.setAdjustViewBounds(true);
		addView(iv);
		addView(loadingProgress);
		// Saving is off for the view and both children, so after recreation the display is rebuilt
		// from the fields rather than from saved state.
		this.setSaveEnabled(false);
		iv.setSaveEnabled(false);
		loadingProgress.setSaveEnabled(false);
		this.setGravity(Gravity.CENTER);
		initDefault();
		// If an imgUrl came from XML, this already starts the fetch during construction.
		setState(STATE_NULL);
	}
	
	protected void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AsyncImageView);
			defaultImg = typedArray.getDrawable(R.styleable.AsyncImageView_defaultImg);
			imgUrl = typedArray.getString(R.styleable.AsyncImageView_imgUrl);
			showDefaultWhileLoading = typedArray.getBoolean(R.styleable.AsyncImageView_showDefaultWhileLoading, showDefaultWhileLoading);
			showLoader = typedArray.getBoolean(R.styleable.AsyncImageView_showLoader, showLoader);
			imageScaleType = typedArray.getInt(R.styleable.AsyncImageView_imageScaleType, imageScaleType);
			ivWidth = typedArray.getLayoutDimension(R.styleable.AsyncImageView_ivWidth, ivWidth);
			ivHeight = typedArray.getLayoutDimension(R.styleable.AsyncImageView_ivHeight, ivHeight);
			typedArray.recycle();
		}
	}
	
	protected void initDefault() {
		if (defaultImg == null) {
			defaultImg = getResources().getDrawable(android.R.color.darker_gray);
		}
		if (imageScaleType < 0 || imageScaleType >= sScaleTypeArray.length) {
			imageScaleType = 0;
		}
		iv.setScaleType(sScaleTypeArray[imageScaleType]);
	}
	
	// The main method of this class, reload the UI and the element inside if the state has changed 
	protected void reloadUI() {
		this.invalidate();
		if (stateChanged) { 
			if (imgDrawable == null) {
				if (state == STATE_NULL) {
					if (imgUrl != null) {
						// Trace with imgUrl set and state NULL: the fetch starts and state becomes
						// LOADING. The recursive call, with stateChanged still true, shows the
						// default or blank image and the loader, and only after that is
						// stateChanged cleared.
						Datas.getInstance().loadImage(getContext(), imgUrl, viewWidth, new AsyncImageDataCallBack(this, imgUrl));
						state = STATE_LOADING;
						reloadUI();
					} else {
						state = STATE_DEFAULT;
						reloadUI();
					}
				} else if (state == STATE_DEFAULT) {
					iv.setImageDrawable(defaultImg);
				} else if (state == STATE_LOADING) {
					if (showDefaultWhileLoading) {
						iv.setImageDrawable(defaultImg);
					} else {
						iv.setImageDrawable(null);
					}
					if (showLoader) {
						loadingProgress.setVisibility(VISIBLE);
					} else {
						loadingProgress.setVisibility(GONE);
					}
				} else if (state == STATE_LOADED) {
					if (imgDrawable == null) {
						state = STATE_DEFAULT;
						reloadUI();
					} else {
						if (rotation == 0) {
							iv.setImageDrawable(imgDrawable);
						} else {
							rotateAndSetImageDrawable(imgDrawable);
						}
					}
				}
			} else {
				// A present drawable forces LOADED, whatever state was stored.
				state = STATE_LOADED;
				if (rotation == 0) {
					iv.setImageDrawable(imgDrawable);
				} else {
					rotateAndSetImageDrawable(imgDrawable);
				}
			}
			if (state != STATE_LOADING) {
				loadingProgress.setVisibility(GONE);
			}
		}
		stateChanged = false;
	}

	protected void rotateAndSetImageDrawable(Drawable drawable) {
		// Expects a BitmapDrawable, which setImgDrawable(Bitmap) produces.
		Bitmap bitmapOrg = ((BitmapDrawable)drawable).getBitmap();

		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		int newWidth = width;
		int newHeight = height;

		// calculate the scale - in this case = 1
		float scaleWidth = ((float) newWidth) / width;
		// Both scales come out as 1, so only the rotation changes the bitmap; a 200x100 bitmap
		// rotated by 90 becomes 100x200.
		float scaleHeight = ((float) newHeight) / height;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// rotate the Bitmap
		matrix.postRotate(rotation);

		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
		                          width, height, matrix, true);

		// make a Drawable from Bitmap to allow to set the BitMap
		// to the ImageView, ImageButton or what ever
		BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);

		iv.setImageDrawable(bmd);
		// This replaces the scale type chosen from imageScaleType until it is set again.
		iv.setScaleType(ScaleType.FIT_CENTER);
	}
	
	public void setDefaultImg(Drawable defaultImg) {
		this.defaultImg = defaultImg;
		// Re-renders only when the state differs from NULL; with a drawable loaded, NULL goes
		// straight back to LOADED and the image stays.
		setState(STATE_NULL);
	}

	public void setImgUrl(String imgUrl, int viewWidth) {
		// Stored before the URL so that the fetch started by setImgUrl uses it.
		this.viewWidth = viewWidth;
		setImgUrl(imgUrl);
	}

	public void setImgUrlWithRotation(String imgUrl, int rotation) {
		this.rotation = rotation;
		setImgUrl(imgUrl);
	}

	public void setImgUrl(String imgUrl) {
		// Null after a URL clears the image and shows the default. A different URL, or null when
		// none was set, clears the image and goes to NULL, which starts the fetch or shows the
		// default. The same URL again does nothing.
		if (this.imgUrl != null && imgUrl == null) {
			if (imgUrl == null) {
				imgDrawable = null;
				this.imgUrl = null;
				setState(STATE_DEFAULT);
			}
		} else if (this.imgUrl == null || !this.imgUrl.equals(imgUrl)) {
			imgDrawable = null;
			this.imgUrl = imgUrl;
			setState(STATE_NULL);
		}
	}
	
	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgDrawable(Drawable imgDrawable) {
			this.imgDrawable = imgDrawable;
			// State is set directly, bypassing the guard in setState, so a new drawable is shown
			// even when the view is already LOADED.
			this.state = STATE_LOADED;
			this.stateChanged = true;
			reloadUI();
	}
	
	public void setImgDrawable(Bitmap bitmap) {
		if (bitmap == null) {
			imgDrawable = null;
			setState(STATE_DEFAULT);
		} else {
			this.imgDrawable = new BitmapDrawable(getResources(), bitmap);
			this.state = STATE_LOADED;
			this.stateChanged = true;
			reloadUI();
		}
	}
	
	public void setImageScaleType(ScaleType scaleType) {
		if (iv != null) {
			iv.setScaleType(scaleType);
		}
	}
	
	protected void setState(int newState) {
		if (this.state != newState) {
			this.state = newState;
			this.stateChanged = true;
			reloadUI();
		}
	}

	public void setShowDefaultWhileLoading(boolean showDefaultWhileLoading) {
		this.showDefaultWhileLoading = showDefaultWhileLoading;
		// While LOADING with no image, going to NULL makes reloadUI start the fetch again.
		setState(STATE_NULL);
	}
	
	public void setShowLoader(boolean showLoader) {
		this.showLoader = showLoader;
		setState(STATE_NULL);
	}

	public void setIvWidth(int ivWidth) {
		this.ivWidth = ivWidth;
		if (iv != null) {
			// The new layout params carry no CENTER_IN_PARENT rule, unlike those set in initView.
			iv.setLayoutParams(new RelativeLayout.LayoutParams(ivWidth, ivHeight));
		}
	}

	public void setIvHeight(int ivHeight) {
		this.ivHeight = ivHeight;
		if (iv != null) {
			iv.setLayoutParams(new RelativeLayout.LayoutParams(ivWidth, ivHeight));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		imgDrawable = null;
		state = -1;
		if (iv != null) {
			iv.setImageDrawable(null);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (state == -1) {
			setState(STATE_NULL);
		}
	}
	
	public ImageView getImageView() {
		return iv;
	}
}
