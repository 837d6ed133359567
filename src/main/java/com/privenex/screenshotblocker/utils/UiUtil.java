/*
 * Helpers that fade or tint drawables, taking the tint from the theme attribute myIconTint when no
 * color is given. They also set the activity theme from the stored preference.
 */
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
		// alpha is a 0..1 fraction scaled to 0..255 and truncated, so 0.5 gives 127; the given
		// drawable itself is changed and returned.
		drawable.setAlpha((int) (255 * alpha));
		return drawable;
	}

	public static Drawable tintIcon(Drawable drawable, int color)
	{
       final Drawable icon = DrawableCompat.wrap(drawable);
       DrawableCompat.setTint(icon, color);

       return icon;
	}

	public static Drawable tintIcon(Activity context, int drawableId, int iconColor)
	{

		 Drawable icon = ContextCompat.getDrawable(context, drawableId);
	     icon = DrawableCompat.wrap(icon);
		// mutate() gives this drawable its own state, so the tint does not carry over to other
		// drawables loaded from the same resource.
		DrawableCompat.setTint(icon.mutate(), iconColor);

       return icon;
	}
	
	public static Drawable tintIcon(Activity context, int drawableId)
	{

		 Drawable icon = ContextCompat.getDrawable(context, drawableId);

	       return tintIcon(context, icon);
	
	}

	public static Drawable tintIcon(Activity context, Drawable drawable)
	{
		final int iconColor = ThemeHelper.getColor(context, R.attr.myIconTint);

	     final Drawable icon = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(icon, iconColor);

       return icon;
	}
	
	public static void applyTheme(Activity context){
		// Any value other than dark or light leaves the activity's current theme in place; this
		// must be called before the activity's views are inflated for the theme to take effect.
		String pref = App.settings().getTheme();

		if(pref.equals("dark")) {
			context.setTheme(R.style.AppTheme_Dark);
		}else if(pref.equals("light")) {
			context.setTheme(R.style.AppTheme_Light);
		}
	}

		

}
