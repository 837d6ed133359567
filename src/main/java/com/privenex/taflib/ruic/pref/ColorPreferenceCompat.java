/*
 * A preference that shows its stored int color as the background of an image view in a custom
 * layout.
 */
package com.privenex.taflib.ruic.pref;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.privenex.taflib.R;

public class ColorPreferenceCompat extends Preference {

	public static String TAG = ColorPreferenceCompat.class.getSimpleName();
	private static int DEFAULT_COLOR = Color.BLACK;

	public ColorPreferenceCompat(Context context ,AttributeSet attrs) {
		
		super(context, attrs, 0);
		init();
	}

	
	private void init(){
		setLayoutResource(R.layout.ruic_preference_color);
	}
    

	public int getColor(){
		// Black until a value has been persisted under this preference's key.
		return getPersistedInt(DEFAULT_COLOR);
	}
	
	
	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		
		// The layout set in init must contain a view with the id color_icon.
		ImageView imageView =((ImageView)holder.findViewById(R.id.color_icon));
		imageView.setBackgroundColor(getColor());
	}
	
}
