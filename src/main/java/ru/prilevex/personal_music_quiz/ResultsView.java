package ru.prilevex.personal_music_quiz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A titled panel, inflated from borok, that fills its soder container in one of three modes: saved
 * records, a removable list of names, or one right-or-wrong row per answer. Rows are only
 * appended, and nothing clears earlier ones.
 */
class ResultsView extends LinearLayout {

    private TextView titleView;
    private LinearLayout itemsContainer;
    private Activity activity;
    private SharedPreferences prefs;
    private Resources resources;

    public ResultsView(Context context) {
        this(context, null, 0);
    }

    public ResultsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.borok, this);
        titleView = findViewById(R.id.zagol);
        itemsContainer = findViewById(R.id.soder);
        activity = (Activity) context;
        prefs = activity.getPreferences(Context.MODE_PRIVATE);
        resources = context.getResources();
    }

    void showRecords() {
        titleView.setText(R.string.zvz);
        // Reads the float preferences rek3, rek4 and rek5, each 0 when missing, and formats them
        // with rekop in the current locale.
        for (int i=3; i<6; ++i){
            TextView v = new TextView(activity);
            itemsContainer.addView(v);
            v.setMinimumHeight(resources.getDimensionPixelSize(R.dimen.knopka));
            v.setText(String.format(resources.getConfiguration().locale,
                    resources.getString(R.string.rekop),
                    String.valueOf(i),
                    prefs.getFloat("rek" + i, 0))
            );
        }
    }

    void showList(List<String> names) {
        titleView.setText(R.string.spisok);
        // addView is overridden below, so these rows go into the container, not beside it.
        for (String name :names){ addView(new ItemRow(name,activity)); }
    }

    void showResult(Noty noty, String[] stringAnswers) {
        titleView.setText(R.string.result);
        for (int i=0; i<noty.beats.length;++i){
            // An answer counts as right when beats[i] is above 0; stringAnswers needs at least
            // beats.length entries.
            addView(new StatusRow(stringAnswers[i], noty.beats[i] > 0, activity));
        }
    }

    @Override public void addView(View v) {
        // Null views are ignored.
        if (v != null) itemsContainer.addView(v);
    }
}
