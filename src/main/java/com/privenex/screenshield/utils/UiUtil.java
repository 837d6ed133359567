/*
 * Drawable and theme helpers: scale a drawable's opacity, tint icons through the support-library
 * compat wrappers, and set an activity's theme from the saved theme setting.
 */
package com.privenex.screenshield.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.privenex.screenshield.App;
import com.privenex.screenshotblocker.R;

public class UiUtil {

  public static Drawable setAlpha(Drawable unwrappedDrawable, float alpha) {
      // A 0–1 fraction maps onto 0–255, e.g. 0.5 → 127 after truncation.
      unwrappedDrawable.setAlpha((int) (alpha * 0xFF));
    return unwrappedDrawable;
  }

  public static Drawable tintIcon(Drawable icon, int color) {
    icon = DrawableCompat.wrap(icon);
    DrawableCompat.setTint(icon, color );
    return icon;
  }
  public static Drawable tintIcon(Activity activityContext, int drawableId, int color) {
    Drawable icon = ContextCompat.getDrawable(activityContext, drawableId);
    icon = DrawableCompat.wrap(icon);
    // mutate() gives this drawable its own state, so the tint does not spread to other drawables
    // loaded from the same resource.
    DrawableCompat.setTint(icon.mutate(), color );
    return icon;
  }


  public static void applyTheme(Activity activity) {
    String theme = App.settings().getTheme();
    // Only "dark" and "light" change the theme; any other value keeps the manifest theme, and it
    // must run before views are inflated.
    if ( theme.equals("dark")) {
      activity.setTheme(R.style.AppTheme_Dark);
    } else if ( theme.equals("light")) {
      activity.setTheme(R.style.AppTheme_Light);
    }
  }

}
