/*
 * Lets the user swipe a notification view sideways to dismiss it, and otherwise hides it on its
 * own after a delay. The constructor sizes the view through one shared LayoutParams and starts a
 * delayed disappear animation. onTouch drags the view by changing that LayoutParams' left margin
 * and lowering alpha. On release it either slides the view out or animates it back and restarts
 * the delayed disappear. The animationFinished flag blocks new gestures while an animation runs
 * and stops the disappear callback from hiding a view being dragged.
 */
package com.pritalia.ui.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.pritalia.R;

public class NotifSwiper implements View.OnTouchListener {

	// swipe speed (pixels per nanosecond) above which the notification is dismissed
	private static final double MAX_SPEED = 7.5e-7;

	// touch coordinates
	private float downX;
	private float currentX;
	private float speed;

	// touch state variables
	private long startTime;
	private boolean animationFinished;
	private Animation disappear;

	// view management
	private FrameLayout.LayoutParams params;

	// layout param counterparts
	private int id;
	private int marginX;
	private int deltaX;
	private int downMarginX;

	/**
	 * Constructor.
	 * 
	 * @param layout
	 *            the view to be managed.
	 */
	public NotifSwiper(final View layout) {

		id = layout.getId();

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		initSizeAndPosition(layout);

		layout.setAlpha(1.0f);
		this.animationFinished = true;
		this.disappear = AnimationUtils.loadAnimation(layout.getContext(),
				R.anim.notif_gone);

		this.disappear.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Skips hiding when a drag has begun since the animation was scheduled, so the
				// delayed hide cannot remove a view the user is holding.
				if (animationFinished) {
					layout.clearAnimation();
					layout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

		});

		this.disappear.setFillAfter(true);
		this.disappear.setStartOffset(4000L);
		layout.startAnimation(this.disappear);
	}

	/**
	 * Initialize the notification size and position.
	 */
	public void initSizeAndPosition(View layout) {
		Resources res = layout.getContext().getResources();
		DisplayMetrics m = res.getDisplayMetrics();

		int windowWidth = m.widthPixels;
		// 5 dp converted to pixels and truncated; for example, width 1080 and density 3 give a 15
		// px margin and a 1050 px wide view.
		int spacerWidth = (int) (5 * m.density);

		// params is the same object onTouch mutates, so this call also resets any drag offset back
		// to the spacer margin.
		params.leftMargin = spacerWidth;
		params.width = windowWidth - 2 * spacerWidth;
		params.topMargin = res
				.getDimensionPixelOffset(R.dimen.status_bar_height);

		layout.setLayoutParams(params);
	}

	@Override
	public boolean onTouch(final View view, MotionEvent event) {

		// only handle touches on the managed view
		if (view.getId() != id) {
			return false;
		}

		// do a case per case analysis
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!animationFinished) {
				// ignore touches while an animation is still running
				return false;
			}
			// The flag is cleared before clearAnimation so that any end callback of the pending
			// disappear animation sees false and leaves the view visible.
			animationFinished = false;
			startTime = System.nanoTime();
			view.clearAnimation();
			downX = event.getX();
			marginX = params.leftMargin;

			// remember the starting margin to restore it if the swipe doesn't
			// go far enough
			downMarginX = marginX;

			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			// getX is measured relative to the view, which itself moves as its margin changes; the
			// difference is subtracted from the running margin on every move.
			deltaX = (int) (downX - currentX);
			marginX -= deltaX;
			params.leftMargin = marginX;

			view.setLayoutParams(params);

			// Opacity falls linearly to zero at four fifths of the width; for example, width 1050
			// and margin -420 give 1 - 420/840 = 0.5.
			float alpha = Math.max(
					0,
					1.0f
							- Math.abs(1.0f * params.leftMargin)
							/ (1.0f * params.width * 4.0f / 5.0f));

			view.setAlpha(alpha);
			long elapseTime = System.nanoTime() - startTime;
			// Speed divides the distance from downX by the time since the previous move event,
			// because startTime is reset after each move.
			speed = Math.abs(downX - currentX) / elapseTime;

			startTime = System.nanoTime();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			AnimationSet animationSet = new AnimationSet(true);
			// Dismisses on a fast flick or once the view is dragged past half its width, for
			// example beyond 525 px for a 1050 px view.
			if ((speed > MAX_SPEED)
					|| (Math.abs(params.leftMargin) > params.width / 2)) {

				Animation translateAnimation;
				// A positive deltaX means the finger moved left, so the view slides one width to
				// the left. A zero deltaX, as when a small movement truncates to 0 in the int
				// cast, falls back to the sign of the raw float difference.
				if (deltaX > 0) {
					translateAnimation = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
							TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
				} else if (deltaX < 0) {
					translateAnimation = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
							TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
				} else {
					if (downX - currentX > 0) {
						translateAnimation = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
								TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
								TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
								TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
					} else {
						translateAnimation = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
								TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
								TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
								TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
					}
				}
				// set the animation to slide out
				animationSet.addAnimation(translateAnimation);

				if (speed > MAX_SPEED) {
					// fast swipe: slide out quickly without fading
					animationSet.setDuration(200);
				} else {
					// set the animation to fade out
					Animation fade = new AlphaAnimation(1f, 0f);
					animationSet.addAnimation(fade);
					animationSet.setDuration(600);
				}

				animationSet.setFillAfter(true);

				animationSet.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						view.clearAnimation();
						view.setVisibility(View.GONE);

						// The margin goes back to where the gesture began, and alpha is reset, so
						// the view sits there fully opaque if it is made visible again.
						params.leftMargin = downMarginX;

						view.setAlpha(1.0f);

						animationFinished = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});

			} else {
				// Slides by the offset between the starting margin and the dragged one while
				// params keep the dragged margin. On end, initSizeAndPosition resets the margin to
				// the spacer width.
				Animation translateAnimation = new TranslateAnimation(
						TranslateAnimation.ABSOLUTE, 0.0F,
						TranslateAnimation.ABSOLUTE,
						downMarginX - params.leftMargin,
						TranslateAnimation.ABSOLUTE, 0.0F,
						TranslateAnimation.ABSOLUTE, 0.0F);
				// set the animation to slide back to the starting position
				animationSet.addAnimation(translateAnimation);

				Animation fade = new AlphaAnimation(view.getAlpha(), 1f);
				animationSet.addAnimation(fade);

				animationSet.setDuration(250);

				animationSet.setFillAfter(true);

				animationSet.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// The view's own alpha is reset to 1 so the fade animation alone drives
						// opacity during the return.
						view.setAlpha(1.0f);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						view.clearAnimation();
						initSizeAndPosition(view);

						// Restarts the delayed disappear, so the notification again hides on its
						// own after a swipe that was too short.
						view.startAnimation(disappear);

						animationFinished = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}

			view.startAnimation(animationSet);

			break;
		}

		return true;
	}

}
