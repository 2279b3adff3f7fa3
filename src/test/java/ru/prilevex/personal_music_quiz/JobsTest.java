package ru.prilevex.personal_music_quiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

/** One test a job of the app, each started from Main. */
public class JobsTest extends Harness {

    @Test public void startOpensTheQuizScreenWhileLoading() {
        prefs().edit().putInt("tem", 2).commit();
        start();
        QuizLayout quiz = (QuizLayout) screen();
        assertEquals(R.drawable.derevo, shadowOf(main.switcher.getBackground()).getCreatedFromResId());
        assertFalse(quiz.findViewById(R.id.start).isEnabled());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.pbar).getVisibility());
        assertEquals("MUSIC QUIZ", ((TitleView) quiz.findViewById(R.id.zagol)).getText().toString().toUpperCase());
        for (int id : new int[]{R.id.nst, R.id.zvz, R.id.ocn}) assertNotNull(quiz.findViewById(id));
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        ViewGroup play = quiz.findViewById(R.id.PlayLayout);
        assertTrue(play.getChildAt(1) instanceof AdView && play.getChildAt(2) instanceof AdView);
    }

    @Test public void noFolderShowsTheEmptyDialogThenSettingsAndTheBrowser() throws Exception {
        start();
        waitFor(Harness::dialogShows);
        assertEquals(main.getString(R.string.pust), dialogText(R.id.qSoob));
        press(dialog(), 0);
        assertTrue(screen() instanceof SettingsView);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FileBrowserView);
    }

    @Test public void aRoundAsksEachTrackAndEndsWithTheResult() throws Exception {
        Map<String, String> artistOf = savedLists();
        start();
        QuizLayout quiz = (QuizLayout) screen();
        Button startButton = quiz.findViewById(R.id.start);
        Variant options = quiz.findViewById(R.id.RG);
        click(startButton);
        assertEquals(3, options.getChildCount());
        assertEquals(main.getString(R.string.skip), startButton.getText().toString());
        click(quiz.findViewById(R.id.ply));
        assertTrue(player().isPlaying());
        RadioButton right = null;
        for (int i = 0; i < 3; i++) {
            RadioButton option = (RadioButton) options.getChildAt(i);
            if (option.getText().toString().equals(playing(artistOf))) right = option;
        }
        tap(right);
        assertEquals(main.getString(R.string.otvet), startButton.getText().toString());
        click(startButton);
        assertEquals(main.getString(R.string.ver), dialogText(R.id.qZagol));
        assertTrue(dialogText(R.id.qSoob).startsWith(main.getString(R.string.eto) + " " + playing(artistOf)));
        assertEquals(main.getString(R.string.dalee), startButton.getText().toString());
        press(dialog(), 0);
        for (int question = 2; question <= 5; question++) {
            click(startButton);
            click(startButton);
            assertEquals(main.getString(R.string.osh), dialogText(R.id.qZagol));
            press(dialog(), 0);
        }
        click(startButton);
        assertEquals("1 of 5 (20.00%)\n\n" + main.getString(R.string.res1), dialogText(R.id.qSoob));
        assertEquals(20f, prefs().getFloat("rek3", 0), 0);
        press(dialog(), 0);
        LinearLayout rows = screen().findViewById(R.id.soder);
        assertEquals(5, rows.getChildCount());
        assertEquals(R.drawable.verno, shadowOf(((ImageView) rows.getChildAt(0).findViewById(R.id.cto)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.oshib, shadowOf(((ImageView) rows.getChildAt(4).findViewById(R.id.cto)).getDrawable()).getCreatedFromResId());
    }
}
