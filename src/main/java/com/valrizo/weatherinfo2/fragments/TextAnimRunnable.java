/*
 * Shows the temperature label once the bar has begun growing. It sets the text with its unit,
 * places the label left of the bar container level with the bar's target top, and fades it in
 * while sliding it down 5 dp over one second. Each weakly held object is checked first and the
 * flag is cleared where one is missing; AnimationEndListener clears it when the animation ends.
 */
package com.valrizo.weatherinfo2.fragments;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrizo.weatherinfo.R;
import com.valrizo.weatherinfo2.util.DensityUtils;
import com.valrizo.weatherinfo2.util.LayoutMarginUtils;

class TextAnimRunnable implements Runnable {
    final TemperatureAnimator animator;
    /**
     * Target bar height in pixels above the container's bottom, as computed by
     * TemperatureAnimator.
     */
    final int offset;

    TextAnimRunnable(TemperatureAnimator animator, int offset) {
        this.animator = animator;
        this.offset = offset;
    }

    @Override
    public void run() {
        TextView textView = animator.textViewRef.get();
        if (textView == null) {
            animator.setAnimating(false);
            return;
        }
        Context context = animator.contextRef.get();
        if (context == null) {
            animator.setAnimating(false);
            return;
        }
        textView.setText(animator.decimalFormat.format(animator.temperature) + (animator.fahrenheit ? context.getString(R.string.fahrenheit) :
                context.getString(R.string.celsius)));
        int[] location = new int[2];
        LinearLayout containerLayout = animator.layoutRef.get();
        if (containerLayout == null) {
            animator.setAnimating(false);
            return;
        }
        containerLayout.getLocationOnScreen(location);
        // The label's right edge sits 10 dp left of the container's screen x, and its vertical
        // centre sits on the bar top, e.g. bottom 800, offset 520 and label height 40 give a top
        // margin of 260.
        LayoutMarginUtils.setViewMargins(textView, location[0] - textView.getWidth() - DensityUtils.dpToPx(context, 10f), containerLayout.getBottom() - offset - textView.getHeight() / 2);

        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, DensityUtils.dpToPx(context, -5f), 0f);
        translateAnimation.setDuration(1000);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(1000);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        // Keeps the label opaque in its final place after the set ends.
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new AnimationEndListener(this));
        TextView thermometerText = animator.textViewRef.get();
        if (thermometerText != null) {
            thermometerText.startAnimation(animationSet);
        } else {
            animator.setAnimating(false);
        }
    }
}
