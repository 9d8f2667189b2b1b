/*
 * Starts the thermometer animation on the main thread. It resets the label and bar, maps the
 * temperature to a bar height in pixels, then starts a RectAnimThread to grow the bar and, 600 ms
 * later, a TextAnimRunnable to show the label beside the bar top. The fragment, context and views
 * are held weakly, and each step clears the fragment's animating flag and stops when one is gone.
 * The helper classes read this object's fields and handler directly.
 */
package com.valrizo.weatherinfo2.fragments;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

final class TemperatureAnimator implements Runnable {
    final WeakReference<ThermometerFragment> fragmentRef;
    final WeakReference<Context> contextRef;
    final WeakReference<View> rectViewRef;
    final WeakReference<TextView> textViewRef;
    final WeakReference<LinearLayout> layoutRef;
    final float temperature;
    final boolean fahrenheit;
    final Handler handler;
    final DecimalFormat decimalFormat;

    public TemperatureAnimator(ThermometerFragment thermometerFragment, Context context, View rectView, TextView thermometerText, LinearLayout rectContainer, float temperature, boolean fahrenheit) {
        fragmentRef = new WeakReference<>(thermometerFragment);
        contextRef = new WeakReference<>(context);
        rectViewRef = new WeakReference<>(rectView);
        textViewRef = new WeakReference<>(thermometerText);
        layoutRef = new WeakReference<>(rectContainer);
        this.temperature = temperature;
        this.fahrenheit = fahrenheit;
        // Posted work runs on the main looper, which lets the background bar thread hand view
        // changes back to the UI thread.
        handler = new Handler(context.getMainLooper());
        // The pattern gives one decimal place and no forced leading zero, e.g. 21.37 as 21.4 and
        // 0.5 as .5.
        decimalFormat = new DecimalFormat(".0");
    }

    private float convertTemperature(float celcius) {
        return fahrenheit ? celcius * 1.8f + 32f : celcius;
    }

    void setAnimating(boolean animating) {
        ThermometerFragment fragment = fragmentRef.get();
        if (fragment != null) {
            fragment.animating = animating;
            if (animating) {
                // Every start schedules a reset one second later, whatever the animation steps do.
                handler.postDelayed(new ResetAnimatingRunnable(this), 1000);
            }
        }
    }

    @Override
    public void run() {
        setAnimating(true);
        LinearLayout containerLayout = layoutRef.get();
        if (containerLayout == null) {
            setAnimating(false);
            return;
        } else {
            // A height of 0 means the container has not been laid out, so there is nothing to
            // scale against.
            int height = containerLayout.getHeight();
            if (height == 0) {
                setAnimating(false);
                return;
            }
            final TextView thermometerText = textViewRef.get();
            if (thermometerText == null) {
                setAnimating(false);
                return;
            }
            thermometerText.clearAnimation();
            thermometerText.setVisibility(View.INVISIBLE);
            final View rectView = rectViewRef.get();
            if (rectView == null) {
                setAnimating(false);
                return;
            }
            rectView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            Context context = contextRef.get();
            if (context == null) {
                setAnimating(false);
                return;
            }
            // Pixels per degree over -32 to 42 Celsius expressed in the display unit, e.g. height
            // 740 in Celsius gives 740 / 74 = 10.
            final float ratio = 1f * height / (convertTemperature(42f) - convertTemperature(-32f));
            // temperature range [-32, 42]
            float validTemperature = temperature > convertTemperature(42f) ? convertTemperature(42f) : (temperature < convertTemperature(-32f) ? convertTemperature(-32f) : temperature);
            // The temperature is clamped in the display unit and is used as already in that unit,
            // e.g. 20 gives (20 + 32) * 10 = 520 px.
            final int toValue = (int) ((validTemperature - convertTemperature(-32f)) * ratio);
            new RectAnimThread(this, toValue, height).start();
            handler.postDelayed(new TextAnimRunnable(this, toValue), 600);
        }
    }
}
