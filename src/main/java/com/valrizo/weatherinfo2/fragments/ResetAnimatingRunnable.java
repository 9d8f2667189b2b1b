/*
 * Clears the fragment's animating flag if the fragment is still reachable; setAnimating(true)
 * posts it to run one second later.
 */
package com.valrizo.weatherinfo2.fragments;

class ResetAnimatingRunnable implements Runnable {
    final TemperatureAnimator animator;

    ResetAnimatingRunnable(TemperatureAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void run() {
        ThermometerFragment fragment = animator.fragmentRef.get();
        if (fragment != null) {
            fragment.animating = false;
        }
    }
}
