package ru.prilevex.personal_music_quiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.storage.StorageManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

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

    @Test public void theBrowserWalksTheStorageAndStoresTheChosenFolder() throws Exception {
        File root = tmp.newFolder("sd");
        File old = new File(root, "old"), music = new File(root, "music");
        assertTrue(old.mkdir() && music.mkdir());
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", root, "SD card",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        savedLists();
        prefs().edit().putString("pap", old.getPath()).commit();
        start();
        click(screen().findViewById(R.id.nst));
        click(screen().findViewWithTag("pap").findViewById(R.id.znach));
        FileBrowserView browser = (FileBrowserView) ShadowDialog.getLatestDialog();
        assertEquals(old.getPath(), dialogText(R.id.qZagol));
        View up = ((ViewGroup) browser.findViewById(R.id.qShapka)).getChildAt(1);
        click(up);
        click(up);
        assertEquals(main.getString(R.string.top), dialogText(R.id.qZagol));
        assertFalse(up.isEnabled());
        ListView list = (ListView) browser.getCustomView();
        list.performItemClick(null, 0, 0);
        assertEquals(root.getPath(), dialogText(R.id.qZagol));
        assertTrue(up.isEnabled());
        int position = Arrays.asList(root.list()).indexOf("music");
        list.performItemClick(null, position, 0);
        assertEquals(music.getPath(), dialogText(R.id.qZagol));
        press(browser, 0);
        assertEquals(music.getPath(), ((TextView) screen().findViewWithTag("pap").findViewById(R.id.znach)).getText().toString());
        assertEquals(music.getPath(), prefs().getString("pap", null));
        assertNull(prefs().getStringSet("mel", null));
        click(screen().findViewById(R.id.nzd));
        waitFor(Harness::dialogShows);
        assertEquals(main.getString(R.string.pust), dialogText(R.id.qSoob));
    }

    @Test public void theScanReadsTagsAndNamesAndAsksAboutSimilarNames() throws Exception {
        Map<String, String> artistOf = scanFolder();
        assertEquals(4, main.artists.size());
        assertTrue(main.artists.containsAll(Arrays.asList("Beta", "Gamma", "Delta")));
        assertEquals(6, main.tracks.size());
        for (QueueItem track : main.tracks)
            assertTrue(main.artists.get(track.index).endsWith(artistOf.get(track.file.getName())));
        assertEquals(4, ((ViewGroup) screen().findViewById(R.id.soder)).getChildCount());
    }

    @Test public void removingANameDropsItsTracksAndBackSavesTheLists() throws Exception {
        Map<String, String> artistOf = scanFolder();
        ViewGroup rows = screen().findViewById(R.id.soder);
        View beta = null;
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.kto)).getText().toString().equals("Beta")) beta = rows.getChildAt(i);
        click(beta.findViewById(R.id.ubra));
        assertEquals(3, rows.getChildCount());
        assertFalse(main.artists.contains("Beta"));
        assertEquals(5, main.tracks.size());
        for (QueueItem track : main.tracks)
            assertTrue(main.artists.get(track.index).endsWith(artistOf.get(track.file.getName())));
        main.onBackPressed();
        settle();
        assertTrue(screen() instanceof QuizLayout);
        assertEquals(5, prefs().getStringSet("mel", null).size());
        start();
        assertEquals(Thread.State.NEW, ((QuizLayout) screen()).loader.getState());
        assertEquals(3, main.artists.size());
        assertEquals(5, main.tracks.size());
    }
}
