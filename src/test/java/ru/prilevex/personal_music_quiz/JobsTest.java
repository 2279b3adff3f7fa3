/*
 * Drives the app end to end through Main under Robolectric, one test per job: loading, the empty
 * dialog, a round, the folder browser, the scan, removing names, records, settings, back, rating,
 * rotation and pausing. Each test first fills the shared preferences, directly or through the
 * Harness helpers savedLists and scanFolder. It then calls start() and works the screen shown by
 * main.switcher with click, tap and press, each of which settles the main looper afterwards. Steps
 * share state only through those preferences and the views of the current Main. A second start()
 * builds a fresh activity that reads the same preferences.
 */
package ru.prilevex.personal_music_quiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
        // "tem" is written before start() because the first layout reads it; with 2 the switcher's
        // background must come from R.drawable.derevo.
        prefs().edit().putInt("tem", 2).commit();
        start();
        QuizLayout quiz = (QuizLayout) screen();
        assertEquals(R.drawable.derevo, shadowOf(main.switcher.getBackground()).getCreatedFromResId());
        // Nothing is loaded yet, so Start stays disabled and the progress bar shows.
        assertFalse(quiz.findViewById(R.id.start).isEnabled());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.pbar).getVisibility());
        assertEquals("MUSIC QUIZ", ((TitleView) quiz.findViewById(R.id.zagol)).getText().toString().toUpperCase());
        for (int id : new int[]{R.id.nst, R.id.zvz, R.id.ocn}) assertNotNull(quiz.findViewById(id));
        // Starting the activity asks for read access to storage.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        ViewGroup play = quiz.findViewById(R.id.PlayLayout);
        // Children 1 and 2 of the play layout are both ad views; the landscape test shows that
        // only child 2 stays visible there.
        assertTrue(play.getChildAt(1) instanceof AdView && play.getChildAt(2) instanceof AdView);
    }

    @Test public void noFolderShowsTheEmptyDialogThenSettingsAndTheBrowser() throws Exception {
        // With neither "pap" nor "mel" set, loading ends in the empty-message dialog, and its
        // first button opens the settings with the file browser on top.
        start();
        waitFor(Harness::dialogShows);
        assertEquals(main.getString(R.string.pust), dialogText(R.id.qSoob));
        press(dialog(), 0);
        assertTrue(screen() instanceof SettingsView);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FileBrowserView);
        // Three saved artists with "var" raised to 4 still give the empty dialog;
        // ShadowDialog.reset keeps dialogShows from being satisfied by the earlier dialog.
        savedLists();
        prefs().edit().putInt("var", 4).commit();
        ShadowDialog.reset();
        start();
        waitFor(Harness::dialogShows);
        assertEquals(main.getString(R.string.pust), dialogText(R.id.qSoob));
    }

    @Test public void aRoundAsksEachTrackAndEndsWithTheResult() throws Exception {
        Map<String, String> artistOf = savedLists();
        start();
        QuizLayout quiz = (QuizLayout) screen();
        Button startButton = quiz.findViewById(R.id.start);
        Variant options = quiz.findViewById(R.id.RG);
        // The first Start press fills the option group with three buttons, matching "var" 3, and
        // relabels Start as Skip.
        click(startButton);
        assertEquals(3, options.getChildCount());
        assertEquals(main.getString(R.string.skip), startButton.getText().toString());
        click(quiz.findViewById(R.id.ply));
        assertTrue(player().isPlaying());
        // Tapping the right artist relabels Start; pressing it then shows the "correct" dialog,
        // plays R.raw.pos and names the artist.
        tap(rightOption(options, artistOf));
        assertEquals(main.getString(R.string.otvet), startButton.getText().toString());
        click(startButton);
        assertEquals(main.getString(R.string.ver), dialogText(R.id.qZagol));
        assertTrue(shadowOf(soundPool(options)).wasResourcePlayed(R.raw.pos));
        assertTrue(dialogText(R.id.qSoob).startsWith(main.getString(R.string.eto) + " " + playing(artistOf)));
        assertEquals(main.getString(R.string.dalee), startButton.getText().toString());
        press(dialog(), 0);
        // Questions 2 to 5 are skipped with two Start presses each, and each counts as wrong.
        for (int question = 2; question <= 5; question++) {
            click(startButton);
            click(startButton);
            assertEquals(main.getString(R.string.osh), dialogText(R.id.qZagol));
            press(dialog(), 0);
        }
        // One right of five gives 1 / 5 = 20.00%, stored as "rek3", the record for three options.
        click(startButton);
        assertEquals("1 of 5 (20.00%)\n\n" + main.getString(R.string.res1), dialogText(R.id.qSoob));
        assertEquals(20f, prefs().getFloat("rek3", 0), 0);
        press(dialog(), 0);
        // The results list has one row per question in order: row 0 was answered right (verno) and
        // row 4 was skipped (oshib).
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
        // Registers root as a mounted volume, so the browser's top level can list it.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", root, "SD card",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        savedLists();
        // "pap" points at old, so the browser opens there and its title shows that path.
        prefs().edit().putString("pap", old.getPath()).commit();
        start();
        click(screen().findViewById(R.id.nst));
        click(screen().findViewWithTag("pap").findViewById(R.id.znach));
        FileBrowserView browser = (FileBrowserView) ShadowDialog.getLatestDialog();
        assertEquals(old.getPath(), dialogText(R.id.qZagol));
        // Child 1 of the header is the up button: one press goes from old to root, the next to the
        // top level, where up is disabled.
        View up = ((ViewGroup) browser.findViewById(R.id.qShapka)).getChildAt(1);
        click(up);
        click(up);
        assertEquals(main.getString(R.string.top), dialogText(R.id.qZagol));
        assertFalse(up.isEnabled());
        ListView list = (ListView) browser.getCustomView();
        // At the top level, item 0 opens the one registered volume.
        list.performItemClick(null, 0, 0);
        assertEquals(root.getPath(), dialogText(R.id.qZagol));
        assertTrue(up.isEnabled());
        // Inside a folder, item positions follow the order of root.list(), so music's index is
        // looked up the same way.
        int position = Arrays.asList(root.list()).indexOf("music");
        list.performItemClick(null, position, 0);
        assertEquals(music.getPath(), dialogText(R.id.qZagol));
        // Choosing the folder stores it in "pap" and removes "mel", so going back to the quiz
        // rescans the empty music folder and shows the empty dialog.
        press(browser, 0);
        assertEquals(music.getPath(), ((TextView) screen().findViewWithTag("pap").findViewById(R.id.znach)).getText().toString());
        assertEquals(music.getPath(), prefs().getString("pap", null));
        assertNull(prefs().getStringSet("mel", null));
        click(screen().findViewById(R.id.nzd));
        waitFor(Harness::dialogShows);
        assertEquals(main.getString(R.string.pust), dialogText(R.id.qSoob));
    }

    @Test public void theScanReadsTagsAndNamesAndAsksAboutSimilarNames() throws Exception {
        // Six tracks are long enough: the 59999 ms file and notes.txt are left out. After the
        // second button of the similar-names dialog, "Alpha Band" and "The Alpha Band" count as
        // one name, which gives four artists.
        Map<String, String> artistOf = scanFolder();
        assertEquals(4, main.artists.size());
        assertTrue(main.artists.containsAll(Arrays.asList("Beta", "Gamma", "Delta")));
        assertEquals(6, main.tracks.size());
        // The check uses endsWith because the merged Alpha name may keep either spelling.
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
        // Removing Beta drops its one track, so 6 tracks become 5 and 4 rows become 3. Every
        // remaining track's index must still point at its own artist after the list shrinks.
        click(beta.findViewById(R.id.ubra));
        assertEquals(3, rows.getChildCount());
        assertFalse(main.artists.contains("Beta"));
        assertEquals(5, main.tracks.size());
        for (QueueItem track : main.tracks)
            assertTrue(main.artists.get(track.index).endsWith(artistOf.get(track.file.getName())));
        // Back returns to the quiz and saves "mel" with one entry per track (5). The next start
        // reads them and leaves the loader thread in NEW.
        main.onBackPressed();
        settle();
        assertTrue(screen() instanceof QuizLayout);
        assertEquals(5, prefs().getStringSet("mel", null).size());
        start();
        assertEquals(Thread.State.NEW, ((QuizLayout) screen()).loader.getState());
        assertEquals(3, main.artists.size());
        assertEquals(5, main.tracks.size());
    }

    @Test public void theRecordsButtonShowsTheBestPercentForEachOptionCount() throws Exception {
        savedLists();
        // Only "rek4" is stored; the three rows cover 3 to 5 options, and missing records show as
        // 0.00%.
        prefs().edit().putFloat("rek4", 75.5f).commit();
        start();
        click(screen().findViewById(R.id.zvz));
        ViewGroup rows = screen().findViewById(R.id.soder);
        assertEquals(3, rows.getChildCount());
        assertEquals("3 options: 0.00%", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("4 options: 75.50%", ((TextView) rows.getChildAt(1)).getText().toString());
        assertEquals("5 options: 0.00%", ((TextView) rows.getChildAt(2)).getText().toString());
    }

    @Test public void settingsLockRotationSilenceSoundsChangeTheThemeAndOpenTheBanner() throws Exception {
        savedLists();
        start();
        click(screen().findViewById(R.id.nst));
        SettingsView settings = (SettingsView) screen();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, main.getRequestedOrientation());
        // "pov" changes the requested orientation from full sensor to portrait, and "zvk" stores
        // false.
        click(settings.findViewWithTag("pov"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        click(settings.findViewWithTag("zvk"));
        assertFalse(prefs().getBoolean("zvk", true));
        click(((View) settings.findViewWithTag("tem")).findViewById(R.id.znach));
        ((ListView) dialog().getCustomView()).performItemClick(null, 3, 0);
        settle();
        assertEquals(3, prefs().getInt("tem", 0));
        assertEquals(R.drawable.izumrud, shadowOf(main.switcher.getBackground()).getCreatedFromResId());
        assertNotSame(settings, screen());
        ViewGroup rows = screen().findViewById(R.id.soder);
        // The last settings row starts an activity for the market string followed by myapp1.
        click(rows.getChildAt(rows.getChildCount() - 1));
        assertEquals(main.getString(R.string.market) + main.getString(R.string.myapp1),
                shadowOf(main).getNextStartedActivity().getDataString());
        View blinker = screen().findViewById(R.id.blinker);
        click(screen().findViewById(R.id.nzd));
        // With sounds off, the option group holds no SoundPool.
        assertNull(soundPool(screen().findViewById(R.id.RG)));
        // The blinker's visibility is unchanged after a second and a settle.
        int shown = blinker.getVisibility();
        Thread.sleep(1000);
        settle();
        assertEquals(shown, blinker.getVisibility());
    }

    @Test public void backReturnsToTheQuizAndLeavesFromItBeforeARound() throws Exception {
        savedLists();
        start();
        // nzd returns from the records screen and, through back, from the settings screen to the
        // quiz.
        click(screen().findViewById(R.id.zvz));
        click(screen().findViewById(R.id.nzd));
        assertTrue(screen() instanceof QuizLayout);
        click(screen().findViewById(R.id.nst));
        main.onBackPressed();
        settle();
        QuizLayout quiz = (QuizLayout) screen();
        // After a round has started, back shows another screen without finishing; one more back
        // finishes the activity.
        click(quiz.findViewById(R.id.start));
        main.onBackPressed();
        settle();
        assertNotSame(quiz, screen());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test public void rateOpensTheStorePageOrTheWebPageWhenNoStoreAnswers() throws Exception {
        savedLists();
        start();
        // The first rate press starts the market string plus the package name.
        click(screen().findViewById(R.id.ocn));
        String store = main.getString(R.string.market) + main.getPackageName();
        assertEquals(store, shadowOf(main).getNextStartedActivity().getDataString());
        // With checkActivities on, only intents that have a resolver can start. The store link has
        // none, so rate falls back to the gplay web link, which the fake browser resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.gplay) + main.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(screen().findViewById(R.id.nst));
        click(screen().findViewById(R.id.nzd));
        click(screen().findViewById(R.id.ocn));
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test public void landscapeTurnsTheQuizScreenAndTheSideSwitchSlidesThePanels() throws Exception {
        // Portrait at w700dp hides the side switch; "+land" with configurationChange keeps the
        // same QuizLayout but turns it horizontal.
        RuntimeEnvironment.setQualifiers("w700dp-h900dp-port");
        Map<String, String> artistOf = savedLists();
        start();
        QuizLayout quiz = (QuizLayout) screen();
        View side = quiz.findViewById(R.id.str), panel = quiz.findViewById(R.id.Layout2);
        assertEquals(View.GONE, side.getVisibility());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        settle();
        assertEquals(LinearLayout.HORIZONTAL, quiz.getOrientation());
        assertEquals(View.VISIBLE, side.getVisibility());
        // In landscape, panel Layout2 sits at index 1 and only ad child 2 shows; the side switch
        // moves the panel to index 0 and stores "str" false.
        assertEquals(1, quiz.indexOfChild(panel));
        ViewGroup play = quiz.findViewById(R.id.PlayLayout);
        assertEquals(View.VISIBLE, play.getChildAt(2).getVisibility());
        assertEquals(View.GONE, play.getChildAt(1).getVisibility());
        click(side);
        assertEquals(0, quiz.indexOfChild(panel));
        assertFalse(prefs().getBoolean("str", true));
        // A fresh activity with window focus still plays R.raw.pos for a right answer.
        controller.pause().stop().destroy();
        start();
        controller.windowFocusChanged(true);
        Variant options = screen().findViewById(R.id.RG);
        click(screen().findViewById(R.id.start));
        tap(rightOption(options, artistOf));
        click(screen().findViewById(R.id.start));
        assertTrue(shadowOf(soundPool(options)).wasResourcePlayed(R.raw.pos));
    }

    @Test public void leavingPausesTheTrackAndReturningResumesIt() throws Exception {
        savedLists();
        start();
        // Pausing the activity stops the playing track and resuming restarts it.
        click(screen().findViewById(R.id.start));
        click(screen().findViewById(R.id.ply));
        assertTrue(player().isPlaying());
        controller.pause();
        assertFalse(player().isPlaying());
        controller.resume();
        assertTrue(player().isPlaying());
    }
}
