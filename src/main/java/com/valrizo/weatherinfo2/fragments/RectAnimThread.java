/*
 * Grows the thermometer bar off the main thread, posting one RectUpdateRunnable per pixel of
 * height to the animator's main-thread handler with about a millisecond between posts.
 */
package com.valrizo.weatherinfo2.fragments;

import android.os.SystemClock;

class RectAnimThread extends Thread {
    final TemperatureAnimator animator;
    final int steps;
    final int height;

    RectAnimThread(TemperatureAnimator animator, int steps, int height) {
        this.animator = animator;
        this.steps = steps;
        this.height = height;
    }

    @Override
    public void run() {
        // Heights run from 0 to min(steps, height) inclusive, so steps 520 gives 521 posts.
        for (int i = 0; i <= steps && i <= height; i++) {
            if (animator.contextRef.get() == null) {
                break;
            }
            SystemClock.sleep(1);
            animator.handler.post(new RectUpdateRunnable(this, i));
        }
    }
}
