/*
 * Handles a row tap in a ChoiceDialog's list by recording the position in the dialog, checking
 * that row, then dismissing the dialog.
 */
package ru.prilevex.personal_music_quiz;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class ItemClickHandler implements AdapterView.OnItemClickListener {
    final ListView listView;
    final ChoiceDialog choiceDialog;

    ItemClickHandler(ListView listView, ChoiceDialog choiceDialog) {
        this.listView = listView;
        this.choiceDialog = choiceDialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position is stored first so the following getSelectedIndex call returns the tapped
        // row; dismiss comes last.
        choiceDialog.setSelectedIndex(position);
        listView.setItemChecked(choiceDialog.getSelectedIndex(),true);
        choiceDialog.dismiss();
    }
}
