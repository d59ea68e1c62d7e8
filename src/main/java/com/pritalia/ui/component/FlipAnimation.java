/*
 * Turns a view about its vertical axis through 180 degrees, hiding fromView and showing toView at
 * the halfway point. Each frame, applyTransformation builds the rotation with a Camera, pushed
 * away by up to 180 units mid-flip. getScale shrinks the view to 0.75 at halfway and back to 1 at
 * the end, while easing the minimum height between the two given heights. reverse swaps the views
 * and heights and flips the turn direction. initialize must run before the first frame, since it
 * sets the centre and creates the Camera.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.pritalia.R;

// This class provides the flip animation for the couponing card
public class FlipAnimation extends Animation {
	
	   private final float DEFAULT_SCALE= 0.75f;  // scale reached at the middle of the flip
	   private final float DEGREE_FLIP=180f;   // should rotate totally 180
	   private View fromView;
	   private View toView;
	   private int fromViewHeight = 0;
	   private int toViewHeight = 0;
	   private float centerX;
	   private float centerY;
	   private boolean forward=true;
	
	   private Camera camera;

	   // Constructor
	   public FlipAnimation(Context contexte, View fromView, View toView) {
		   // Heights of 0 leave the minimum-height easing off, since neither height exceeds the
		   // other.
		   this(contexte, fromView, toView, 0, 0);
	   }

	   // Constructor
	   public FlipAnimation(Context contexte, View fromView, View toView, int fromViewHeight, int toViewHeight) {
		   this.fromView=fromView;
		   this.toView=toView;
		   this.fromViewHeight=fromViewHeight;
		   this.toViewHeight = toViewHeight;
		   setDuration(contexte.getResources().getInteger(R.integer.couponing_card_flip_duration));
		   setFillAfter(false);
		   setInterpolator(new AccelerateDecelerateInterpolator());
	   }

	   // Reverse the animation
	   public void reverse() {
		   this.forward=false;
		   View switchView = toView;
		   toView=fromView;
		   fromView=switchView;
		   int switchInt = fromViewHeight;
		   fromViewHeight = toViewHeight;
		   toViewHeight = switchInt;
	   }

	   @Override
	   public void initialize(int width, int height, int parentWidth, int parentHeight) {
	      super.initialize(width, height, parentWidth, parentHeight);
	      // Integer division: a width of 101 gives a centre of 50.
	      centerX = width / 2;
	      centerY = height / 2;
	      camera=new Camera();
	   }

	   @Override
	   protected void applyTransformation(float interpolatedTime, Transformation t) {
			double rad = interpolatedTime * Math.PI;
			float degrees=(float) (DEGREE_FLIP*rad/Math.PI);
		    // Past halfway the angle is taken 180 lower, so toView is drawn facing front: at time
		    // 0.75 the angle 135 becomes -45.
		    if (interpolatedTime >=0.5f) {
		    	degrees-=DEGREE_FLIP;
		    	fromView.setVisibility(View.GONE);
		    	toView.setVisibility(View.VISIBLE);
		    }
		    if (forward) degrees=-degrees;
		    Matrix matrix = t.getMatrix();
		    camera.save();
		    camera.translate(0f, 0f, (float) (180 * Math.sin(rad)));
		    camera.rotateY(degrees);
		    camera.getMatrix(matrix);
		    camera.restore();
		    // Shifting before and after moves the pivot of the rotation from the top-left corner
		    // to the centre.
		    matrix.preTranslate(-centerX, -centerY);
		    matrix.postTranslate(centerX, centerY);
		    
		    matrix.preScale(getScale (DEFAULT_SCALE, interpolatedTime), getScale (DEFAULT_SCALE, interpolatedTime),centerX, centerY);
	   }
	   
	   
	   public float getScale (float scale, float interpolatedTime) {
		   if (interpolatedTime > 0.5f) {
			   if (fromViewHeight > toViewHeight) {
				   if (!forward) {
					   toView.setMinimumHeight(fromViewHeight - (int)((interpolatedTime - 0.5f) * 2 * (fromViewHeight - toViewHeight)));
				   }
			   }
			   // In the second half the scale grows back from 0.75; at time 0.75 this gives 0.875.
			   return scale + (1-scale) * (((interpolatedTime - 0.5f) * 2));
		    } else {
		    	if (fromViewHeight < toViewHeight) {
		    		// For example, heights of 100 and 200 at time 0.25 give a minimum height of
		    		// 150.
		    		fromView.setMinimumHeight(fromViewHeight + (int)((interpolatedTime * 2 )* (toViewHeight - fromViewHeight)));
		    	}
		    	return 1 - (1-scale) * (interpolatedTime*2);
		    }
	   }
}
