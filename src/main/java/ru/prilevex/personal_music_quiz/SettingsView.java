package ru.prilevex.personal_music_quiz;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the settings panel and links its controls to Main. The constructor adds value pickers,
 * the folder row and switches, each at index 0, then appends a BlinkView. Once the panel is
 * attached inside a NewSwitch, it finds controls by tag and wires them: the pov switch locks
 * orientation, a new folder clears the loaded tracks and saved list, and a theme change saves the
 * theme, reapplies it and its background, and restores the home view. Measuring limits the list to
 * 300 dp wide.
 */
class SettingsView extends LinearLayout {
    private Resources resources = getResources();
    private LinearLayout list;
    private Main mainActivity;

    SettingsView(Context context) {
        this(context, null, 0);
    }

    SettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.borok, this);
        list = findViewById(R.id.soder);
        ((TextView) findViewById(R.id.zagol)).setText(R.string.nst);

        String[] widgetTags = new String[]{"var", "vop", "tem"};
        // Each control goes to index 0, so the final order is reversed: zvk, pov, pap, tem, vop,
        // var, with BlinkView last.
        for (String tag : widgetTags) list.addView(new ValuePicker(tag, context), 0);
        list.addView(new PrefEditRow("pap", context), 0); // пути к папкам с мелодиями
        for (String s : new String[]{"pov", "zvk"}) list.addView(new PrefSwitch(s, context), 0);
        list.addView(new BlinkView(context));
        mainActivity = (Main) context;
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cast requires the parent to be a NewSwitch.
        final NewSwitch switcher = (NewSwitch) getParent();
        ((PrefSwitch) findViewWithTag("pov")).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // This runs once right away with the stored state, because PrefSwitch
                        // calls a listener as soon as it is set.
                        mainActivity.lockOrientation(isChecked);
                    }
                }
        );
        ((PrefEditRow) findViewWithTag("pap")).setOnValueChanged(
                new PrefEditRow.ValueListener() {
                    // A new folder drops the loaded and saved lists, so the next quiz screen scans it.
                    @Override public void onValueChanged(String value) {
                        mainActivity.tracks = null;
                        mainActivity.getPreferences(Context.MODE_PRIVATE).edit().remove("mel").apply();
                    }
                }
        );
        ((ValuePicker) findViewWithTag("tem")).setOnValueChanged(
                new ValuePicker.OnValueChangedListener() {
                    @Override public void onValueChanged(int newValue, int oldValue) {
                        // apply updates the in-memory value at once, so later ThemeHelper lookups
                        // read the new theme.
                        mainActivity.getPreferences(Context.MODE_PRIVATE).edit().putInt("tem", newValue).apply();
                        mainActivity.setTheme(ThemeHelper.getThemeStyle(newValue));
                        switcher.setBackgroundResource(ThemeHelper.getBackgroundDrawable(newValue));
                        switcher.restoreHome();
                    }
                }
        );
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float pixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 300f, resources.getDisplayMetrics()
        );
        // Re-measures only the list, at most 300 dp wide converted to pixels and floored, which is
        // 600 px at density 2.0, with unbounded height.
        list.measure(
                View.MeasureSpec.makeMeasureSpec((int) Math.floor(pixels), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED)
        );
    }
}
