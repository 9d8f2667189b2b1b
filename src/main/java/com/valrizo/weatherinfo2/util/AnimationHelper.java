/*
 * Starts one-shot animations on a view and returns the started animation object. Both methods set
 * fill-after, so the view keeps its final alpha or rotation once the animation ends.
 */
package com.valrizo.weatherinfo2.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class AnimationHelper {

	public static AlphaAnimation startFadeInAnimation(final View view, long duration) {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		view.startAnimation(animation);
		
		return animation;
	}
	
	public static RotateAnimation startRotateAnimation(final View view, float fromDegrees, float toDegrees, long duration, float pivotYValue) {
    	// The X pivot is fixed at half the view's own width, and pivotYValue is a fraction of its
    	// own height: 0.5 rotates about the centre, 0.0 about the top edge.
    	RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees, 
                Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, pivotYValue);
        anim.setFillAfter(true);
        anim.setDuration(duration);
        
        view.startAnimation(anim);
        
        return anim;
	}

}
