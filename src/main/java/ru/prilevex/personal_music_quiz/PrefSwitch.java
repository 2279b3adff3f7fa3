package ru.prilevex.personal_music_quiz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A bold switch bound to a boolean preference named by resourceName, labelled with the string of
 * that name and defaulting to true. Every setChecked call writes the preference, and setting a
 * listener calls it at once with the current state.
 */
class PrefSwitch extends SwitchCompat {
    Context context;
    Resources resources;
    String tagName;
    /**
     * prefs is still null while the superclass constructor runs, because field assignments come
     * after it; setChecked checks for that.
     */
    private SharedPreferences prefs;

    public PrefSwitch(String resourceName, Context context) {
        this(resourceName, context, null);
    }

    public PrefSwitch(String resourceName, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        resources = context.getResources();
        tagName = resourceName;
        setTag(resourceName);
        setTextColor(ThemeHelper.getTextColorForTheme(this.context));
        setText(resources.getIdentifier(resourceName, "string", context.getPackageName()));
        setMinimumHeight(resources.getDimensionPixelSize(R.dimen.knopka));
        setTypeface(null, Typeface.BOLD);
        prefs = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
        // This call also writes the value back, so a missing key is saved as true.
        setChecked(prefs.getBoolean(resourceName, true));
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cast requires the parent to be a LinearLayout; laymarg is applied as the margin on
        // every side.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        int margin = resources.getDimensionPixelSize(R.dimen.laymarg);
        lp.setMargins(margin, margin, margin, margin);
        setLayoutParams(lp);
    }

    @Override public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (prefs != null) {
            prefs.edit().putBoolean(tagName, checked).apply();
        }
    }

    @Override public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        // Lets the new listener apply the stored state immediately, such as the orientation lock
        // that SettingsView sets up.
        if (listener != null) listener.onCheckedChanged(this, isChecked());
    }

    @Override public void setTextColor(int color) {
        super.setTextColor(color);
        // The thumb tint is reset to the theme's check colours whenever the text colour is set.
        setThumbTintList(ThemeHelper.getCheckColors(context));
    }
}
