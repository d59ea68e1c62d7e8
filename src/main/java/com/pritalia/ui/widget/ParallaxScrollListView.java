/*
 * Turns overscroll at the top of the list into resizing of a header image group. overScrollBy
 * grows or shrinks the image, its unblurred copy and its container together. onTouchEvent animates
 * them back to the resting height when the finger lifts. setImageHeight is the shared path and
 * also fades the given view by how far the image is stretched. Nothing resizes until an image and
 * a positive resting height are set, so those setters must be called before the list is touched.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView with a header image: pulling the list down past its top stretches the image (up to
 * twice its height) and fades the view to disappear; releasing brings both back.
 */
public class ParallaxScrollListView extends ListView {

    /**
     * Length of the spring-back to the resting height, in milliseconds.
     */
    private static final int RESET_DURATION = 300;

    private ImageView mImageView;
    private ImageView mImageViewNotBlurred;
    private View mImageContainer;
    private View mViewToDisappear;
    /**
     * -1 means not set; every resize and reset is skipped while this is not positive.
     */
    private int mImageViewHeight = -1;

    public ParallaxScrollListView(Context context) {
        super(context);
    }

    public ParallaxScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setParallaxImageView(ImageView imageView) {
        mImageView = imageView;
    }

    public void setParallaxImageViewNotBlurred(ImageView imageView) {
        mImageViewNotBlurred = imageView;
    }

    public void setParallaxImageContainer(View container) {
        mImageContainer = container;
    }

    public void setViewToDisapear(View view) {
        mViewToDisappear = view;
    }

    /** The image's height at rest, in pixels. */
    public void setmImageViewHeight(int height) {
        mImageViewHeight = height;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only touch-driven overscroll resizes; overscroll with isTouchEvent false, as in a fling,
        // goes to the list as usual.
        if (mImageView != null && mImageViewHeight > 0 && isTouchEvent) {
            int height = mImageView.getHeight();
            // Pulling down gives a negative deltaY, and the image grows by half of it, capped at
            // twice the resting height. With a resting height of 200, a height of 390 and a deltaY
            // of -30: 390 + 15 = 405, capped to 400. Returning true skips the list's own
            // overscroll for that step.
            if (deltaY < 0 && height < 2 * mImageViewHeight) {
                setImageHeight(Math.min(2 * mImageViewHeight, height - deltaY / 2));
                return true;
            }
            // Pushing back up shrinks a stretched image by the full deltaY before the list itself
            // scrolls, never below the resting height.
            if (deltaY > 0 && height > mImageViewHeight) {
                setImageHeight(Math.max(mImageViewHeight, height - deltaY));
                return true;
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // On lift or cancel a stretched image is animated back, and the event still goes on to the
        // list.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mImageView != null
                && mImageViewHeight > 0 && mImageView.getHeight() > mImageViewHeight) {
            final int from = mImageView.getHeight();
            Animation reset = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Linear in interpolatedTime from the height at release to the resting height:
                    // from 400 to 200, an interpolatedTime of 0.5 gives 300.
                    setImageHeight((int) (from - (from - mImageViewHeight) * interpolatedTime));
                }
            };
            reset.setDuration(RESET_DURATION);
            // The animation is attached to the image view, so applyTransformation runs each frame
            // as that view draws, and every call resizes all three views.
            mImageView.startAnimation(reset);
        }
        return super.onTouchEvent(ev);
    }

    private void setImageHeight(int height) {
        resize(mImageView, height);
        resize(mImageViewNotBlurred, height);
        resize(mImageContainer, height);
        if (mViewToDisappear != null) {
            // Alpha falls from 1 at rest to 0 at double height. With a resting height of 200, a
            // height of 300 gives 1 - 100/200 = 0.5; anything taller is clamped at 0.
            mViewToDisappear.setAlpha(Math.max(0f, 1f - (height - mImageViewHeight) / (float) mImageViewHeight));
        }
    }

    private static void resize(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views without layout params yet are left alone; requestLayout makes the new height take
        // effect.
        if (params != null) {
            params.height = height;
            view.requestLayout();
        }
    }
}
