/*
 * Icon button whose background drawable comes from the current theme. Its image is stretched to
 * fill the button. The name-only constructor applies the Knopka style.
 */
package ru.prilevex.personal_music_quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

class ThemedIconButton extends IconButton {
	public ThemedIconButton(Context context) {
		this(null, context, null, 0);
	}
	
	public ThemedIconButton(Context context, AttributeSet attrs) {
		this(null, context, attrs, 0);
	}
	
	public ThemedIconButton(String name, Context context) {
		this(name, context, null, R.style.Knopka);
	}
	
	public ThemedIconButton(String name, Context context,
	AttributeSet attrs, int defStyle) {
		super(name, context, attrs, defStyle);
		setBackgroundResource(ThemeHelper.getStartDrawableForTheme(context));
		// FIT_XY scales the image to the view bounds without keeping its aspect ratio.
		setScaleType(ImageView.ScaleType.FIT_XY);
	}
}
