package com.privenex.screenshotblocker.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.privenex.screenshotblocker.App;
import com.privenex.screenshotblocker.R;
import com.privenex.taflib.helpers.ThemeHelper;

public class UiUtil {

	public static Drawable setAlpha(Drawable drawable, float alpha)
	{
		drawable.setAlpha((int) (255 * alpha));
		return drawable;
	}

	public static Drawable tintIcon(Drawable drawable, int color)
	{
       final Drawable upArrow = DrawableCompat.wrap(drawable);
       DrawableCompat.setTint(upArrow, color);

       return upArrow;
	}

	public static Drawable tintIcon(Activity context, int drawable, int iconColor)
	{

		 Drawable upArrow = ContextCompat.getDrawable(context, drawable);
	     upArrow = DrawableCompat.wrap(upArrow);
		DrawableCompat.setTint(upArrow.mutate(), iconColor);

       return upArrow;
	}
	
	public static Drawable tintIcon(Activity context, int drawable)
	{

		 Drawable upArrow = ContextCompat.getDrawable(context, drawable);

	       return tintIcon(context, upArrow);
	
	}

	public static Drawable tintIcon(Activity context, Drawable drawable)
	{
		final int iconColor = ThemeHelper.getColor(context, R.attr.myIconTint);

	     final Drawable upArrow = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(upArrow, iconColor);

       return upArrow;
	}
	
	public static void applyTheme(Activity context){
		String pref = App.settings().getTheme();

		if(pref.equals("dark")) {
			context.setTheme(R.style.AppTheme_Dark);
		}else if(pref.equals("light")) {
			context.setTheme(R.style.AppTheme_Light);
		}
	}

		

}
