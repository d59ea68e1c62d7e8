/*
 * Shows or hides a view immediately by switching its visibility, then attaches the platform
 * fade-in or fade-out animation with setAnimation rather than startAnimation.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class SearchUtils {
	public static void fadeView(Context ctx, View v, boolean isFadeIn) {
		Animation anim = AnimationUtils.loadAnimation(ctx,
				isFadeIn ? android.R.anim.fade_in : android.R.anim.fade_out);
		v.setVisibility(isFadeIn ? View.VISIBLE : View.GONE);
		v.setAnimation(anim);
	}
}
