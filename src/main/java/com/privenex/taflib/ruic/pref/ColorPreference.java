/*
 * Preference row that shows its persisted integer colour as a swatch, using a custom layout whose
 * colour view is filled on each bind.
 */
package com.privenex.taflib.ruic.pref;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privenex.taflib.R;

public class ColorPreference extends Preference {

  public static String TAG = ColorPreference.class.getSimpleName();

  private static int DEFAULT_COLOR = Color.BLACK;


  public ColorPreference(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    init();
  }


  private void init() {
    setLayoutResource(R.layout.ruic_preference_color);
  }

  public int getColor() {
    // Falls back to black when no value has been persisted for this key.
    return getPersistedInt(DEFAULT_COLOR);
  }


  @Override
  public void onBindViewHolder(PreferenceViewHolder  holder) {
    super.onBindViewHolder(holder);

    ImageView colorIcon = (ImageView) holder.findViewById(R.id.color_icon);

    // Re-read on every bind, so after the stored value changes, the swatch shows the new colour on
    // its next rebind.
    colorIcon.setBackgroundColor(getColor());
  }
}
