/*
 * Gives a view fixed left and top margins inside a RelativeLayout, with the right and bottom
 * margins set to the margin plus the width or height.
 */
package com.valrizo.weatherinfo2.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class LayoutMarginUtils {

	public static void setViewMargins(View view, int margin_left, int margin_top) {
		// Only the width and height are copied into the new params, so any earlier margins or
		// rules are replaced. A left margin of 10 with a width of 100 gives a right margin of 110.
		ViewGroup.MarginLayoutParams viewMargins = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
		viewMargins.setMargins(margin_left, margin_top, margin_left + viewMargins.width, margin_top + viewMargins.height);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewMargins);
		view.setLayoutParams(layoutParams);
	}
	
}
