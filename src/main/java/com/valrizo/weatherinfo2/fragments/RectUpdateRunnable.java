/*
 * Applies one step of the bar animation on the main thread by showing the bar and setting its
 * height to the step in pixels at full parent width.
 */
package com.valrizo.weatherinfo2.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

class RectUpdateRunnable implements Runnable {
    final RectAnimThread thread;
    final int step;

    RectUpdateRunnable(RectAnimThread thread, int step) {
        this.thread = thread;
        this.step = step;
    }

    @Override
    public void run() {
        View rectView = thread.animator.rectViewRef.get();
        if (rectView != null) {
            rectView.setVisibility(View.VISIBLE);
            rectView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, step));
        } else {
            // The bar view has been collected, so the flag is cleared instead.
            thread.animator.setAnimating(false);
        }
    }
}
