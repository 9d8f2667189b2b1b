/*
 * Base for the info pages: it turns changes of the user-visible hint into onVisibleToUser or
 * onInvisibleToUser calls. It also offers helpers that tint a view's background, an image, or a
 * text view's first compound drawable with a color resource.
 */
package com.valrizo.weatherinfo2.fragments;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseInfoFragment extends Fragment
{
	abstract void onInvisibleToUser();

	abstract void onVisibleToUser();

	void tintBackground(View view, int color)
	{
		// The drawable is wrapped so DrawableCompat can apply the tint on every API level; the
		// wrapped copy must be set back on the view to take effect.
		Drawable drawable = DrawableCompat.wrap(view.getBackground());

		DrawableCompat.setTintList(drawable, ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), color)));

		// setBackground exists only from API 16, so older devices use the deprecated setter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			view.setBackground(drawable);
		}
		else
		{
			view.setBackgroundDrawable(drawable);
		}
	}

	void tintImage(ImageView view, int color)
	{
		Drawable drawable = DrawableCompat.wrap(view.getDrawable());

		DrawableCompat.setTintList(drawable, ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), color)));

		view.setImageDrawable(drawable);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		// super is called first so that getUserVisibleHint already returns the new value when
		// subclasses check it in setWeatherInfoModel.
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser)
			onVisibleToUser();
		else
			onInvisibleToUser();
	}

	void tintCompoundDrawables(TextView view, int color)
	{
		Drawable[] drawables = view.getCompoundDrawables();
		// Only index 0, the left drawable, is tinted and must be present; the other three are
		// passed back unchanged.
		Drawable start = DrawableCompat.wrap(drawables[0]);

		DrawableCompat.setTintList(start, ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), color)));

		view.setCompoundDrawablesWithIntrinsicBounds(
			start,
			drawables[1],
			drawables[2],
			drawables[3]
		);
	}
}
