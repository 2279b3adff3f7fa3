/*
 * Builds a dialog whose custom view is a single-choice list of the given items, with the starting
 * selection checked. A tap on a row goes to ItemClickHandler, which stores the tapped position
 * here through setSelectedIndex and closes the dialog. Callers can then read the result with
 * getSelectedIndex. The context must be a Main activity.
 */
package ru.prilevex.personal_music_quiz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

final public class ChoiceDialog extends BaseDialog implements View.OnClickListener {
    final private Main activity;
    private int selectedIndex;
    final private CharSequence[] items;

    public ChoiceDialog(int selectedIndex, CharSequence[] list, Context context) {
        super(context, new String[0]);
        this.selectedIndex = selectedIndex;
        items = list;
        activity = (Main) context;
        ListView listView = new ListView( activity);
        // Zero height with weight 1 is the LinearLayout idiom for filling the space left along the
        // weight axis.
        listView.setLayoutParams( new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        listView.setOnItemClickListener( new ItemClickHandler(listView, this));
        // The themed context styles the rows; the single-choice row layout shows a check mark for
        // the checked item.
        ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(ThemeHelper.createThemedContext(activity), android.R.layout.simple_list_item_single_choice, items);
        listView.setAdapter(arrayAdapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Must follow setChoiceMode, since setItemChecked does nothing while the list has no
        // choice mode.
        listView.setItemChecked(getSelectedIndex(),true);
        setCustomView( listView);
    }

    /**
     * Written by ItemClickHandler when a row is tapped; the constructor's argument is the initial
     * value.
     */
    @Override
    public void setSelectedIndex(int value) {
        selectedIndex = value;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }
}
