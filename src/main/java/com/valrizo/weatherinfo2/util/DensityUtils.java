package com.valrizo.weatherinfo2.util;

import android.content.Context;

public class DensityUtils {

	public static int dpToPx(Context context, float dp) {
		// A null context yields 0 rather than throwing.
		if (context == null) {
			// without a context the density counts as 0
			return 0;
		}

		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest for positive values, e.g. 10dp at density
		// 1.5 gives 15.5 and so 15.
		return (int)(dp * scale + 0.5f);
	}
}
