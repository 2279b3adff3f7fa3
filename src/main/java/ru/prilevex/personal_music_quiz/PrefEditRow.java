package ru.prilevex.personal_music_quiz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row that holds a string preference under the key passed as resourceName, labelled
 * with the string resource of the same name. Tapping the value opens a FileBrowserView at the
 * current value. Whatever path the browser holds when it is dismissed goes through setValue, which
 * updates the text, saves the preference and notifies the listener.
 */
class PrefEditRow extends LinearLayout {

    Main activity;
    Resources resources;
    String selectedValue;
    String key;
    private TextView titleView;
    private TextView valueView;
    private SharedPreferences prefs;
    private PrefEditRow.ValueListener listener;

    public PrefEditRow(String resourceName, Context context) {
        this(resourceName, context, null, 0);
    }

    public PrefEditRow(String resourceName, Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
        inflate(context, R.layout.kupet, this);
        activity = (Main) context;
        resources = activity.getResources();
        prefs = activity.getPreferences(Context.MODE_PRIVATE);
        key = resourceName;
        // The tag lets a parent find this row with findViewWithTag, as SettingsView does with
        // "pap".
        setTag(resourceName);
        titleView = findViewById(R.id.opis);
        valueView = findViewById(R.id.znach);
        titleView.setText(resources.getString(resources.getIdentifier(resourceName, "string", context.getPackageName())));
        valueView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final FileBrowserView browser = new FileBrowserView(selectedValue, activity);
                // Any dismissal, not only a confirmation, stores the browser's current path.
                browser.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        setValue(browser.getCurrentPath());
                    }
                });
                browser.show();
            }
        });
        // Writes the stored value back, defaulting to "" when none is saved. No listener is set
        // yet, so nothing is notified.
        setValue(prefs.getString(key, ""));
        // With no saved path, the browser opens at once.
        if (selectedValue.length() == 0) valueView.performClick();
    }

    void setValue(String value) {
        selectedValue = value;
        valueView.setText(selectedValue);
        // apply updates the in-memory value at once and writes to disk asynchronously.
        prefs.edit().putString(key, selectedValue).apply();
        if (listener != null) {
            listener.onValueChanged(selectedValue);
        }
    }

    void setOnValueChanged(ValueListener l) {
        listener = l;
    }

    public interface ValueListener {
        void onValueChanged(String value);
    }
}
