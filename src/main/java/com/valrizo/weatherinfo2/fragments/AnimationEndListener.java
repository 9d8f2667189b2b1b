/*
 * Clears the fragment's animating flag through the animator once the temperature label's
 * fade-and-slide animation finishes, so a later weather update can animate again; start and repeat
 * events need nothing.
 */
package com.valrizo.weatherinfo2.fragments;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
    final TextAnimRunnable runnable;

    AnimationEndListener(TextAnimRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        runnable.animator.setAnimating(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
