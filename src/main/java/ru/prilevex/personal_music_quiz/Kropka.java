/*
 * Icon button with a fixed background and an icon tinted in the theme text color. A click asks the
 * activity's screen switcher for the screen that matches the button's resource name.
 */
package ru.prilevex.personal_music_quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

class Kropka extends IconButton {
	public Kropka(Context context) {
		this(null, context, null, 0);
	}
	
	public Kropka(Context context, AttributeSet attrs) {
		this(null, context, attrs, 0);
	}
	
	public Kropka(String name, Context context) {
		this(name, context, null, R.style.Knopka);
	}
	
	public Kropka(String name, final Context context,
	AttributeSet attrs, int defStyle) {
		super(name, context, attrs, defStyle);
		setBackgroundResource(R.drawable.knopris);
		setColorFilter(ThemeHelper.getTextColorForTheme(context));
		setOnClickListener(new OnClickListener() {
			@Override public void onClick(View view) {
				setEnabled(false);
				// The context must be the Main activity, or this cast throws.
				NewSwitch switcher = ((Main) context).switcher;
				switch (getResourceName()) {
					case "nst": switcher.showHome(); break;
					case "zvz": switcher.showRecords(); break;
					case "nzd": switcher.showPlayer(); break;
					// Any other name leaves the button disabled and switches nothing.
					case "ocn": switcher.rateApp();
				}
			}
		});
	}
}
