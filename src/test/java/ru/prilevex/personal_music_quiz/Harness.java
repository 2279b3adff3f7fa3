package ru.prilevex.personal_music_quiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** What a phone supplies (durations, playable media, the mp3 type) and the taps a person makes. */
@RunWith(RobolectricTestRunner.class)
abstract class Harness {
    /**
     * Each test gets a new empty folder, so files from one test never reach the next.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    ActivityController<Main> controller;
    Main main;

    @Before public void mp3Type() {
        // Without this mapping the test runtime has no type for the mp3 extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
    }

    static SharedPreferences prefs() {
        // The file name "Main" must match the preferences file the app reads, or the values set
        // here are never seen.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Main", Context.MODE_PRIVATE);
    }

    Main start() {
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        settle();
        return main;
    }

    /** Runs what the main thread has queued, animations included. */
    static void settle() {
        // Advancing the clock by one second also runs posts delayed by up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the scan thread post its work, then runs it. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop gives up after about 10 s (1000 × 10 ms). Each pass idles the main looper so
        // the scan thread's posted results get run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
        settle();
    }

    View screen() {
        return main.switcher.getCurrentView();
    }

    static BaseDialog dialog() {
        return (BaseDialog) ShadowDialog.getLatestDialog();
    }

    static boolean dialogShows() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    static String dialogText(int id) {
        return ((android.widget.TextView) dialog().findViewById(id)).getText().toString();
    }

    static void press(BaseDialog dialog, int button) {
        ((ViewGroup) dialog.findViewById(R.id.qKnop)).getChildAt(button).performClick();
        settle();
    }

    static void click(View view) {
        view.performClick();
        settle();
    }

    /** An mp3 file of the given length in ms: some audio bytes, then the tag bytes at its end. */
    static File mp3(File dir, String name, byte[] head, byte[] tail, int ms) throws Exception {
        File file = new File(dir, name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head);
        // 400 filler bytes keep a head tag and a tail tag apart, as audio would.
        out.write(new byte[400]);
        out.write(tail);
        Files.write(file.toPath(), out.toByteArray());
        // The duration is given to both the metadata retriever and the player. Each reads only its
        // own registration.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(ms, 0));
        return file;
    }

    static byte[] bytes(String text, String charset) {
        return text.getBytes(Charset.forName(charset));
    }

    /** An ID3v2.3 tag (text encoding 0) with TPE1 and TIT2 frames. */
    static byte[] id3v23(String artist, String title) throws Exception {
        return tag(3, join(frame4("TPE1", 0, bytes(artist, "ISO-8859-1")), frame4("TIT2", 0, bytes(title, "ISO-8859-1"))));
    }

    /** An ID3v2.3 or v2.4 frame: its id, size, two flag bytes, the text encoding and the text. */
    static byte[] frame4(String id, int encoding, byte[] text) throws Exception {
        // Only the lowest size byte is set, so the text must stay under 255 bytes. The +1 counts
        // the encoding byte, so "One" gives size 4.
        return join(bytes(id, "ISO-8859-1"), new byte[]{0, 0, 0, (byte) (text.length + 1), 0, 0, (byte) encoding}, text);
    }

    static byte[] join(byte[]... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part);
        return out.toByteArray();
    }

    static byte[] tag(int version, byte[] frames) throws Exception {
        // Version, revision 0, flags 0, then a 4-byte size with 7 bits per byte. Only the low two
        // bytes are written, so frames must total under 16384 bytes. For example, 300 bytes gives
        // 2 and 44.
        return join(bytes("ID3", "ISO-8859-1"), new byte[]{(byte) version, 0, 0, 0, 0, (byte) (frames.length >> 7), (byte) (frames.length & 127)}, frames);
    }

    /** An ID3v1 tag: "TAG", then title and artist in 30 bytes each, then the rest. */
    static byte[] id3v1(String title, String artist, String charset) {
        byte[] tag = new byte[128];
        System.arraycopy(bytes("TAG", "ISO-8859-1"), 0, tag, 0, 3);
        // This copies title.length() bytes, so the charset must give one byte per character. A
        // title over 30 bytes would run into the artist field at offset 33.
        System.arraycopy(bytes(title, charset), 0, tag, 3, title.length());
        System.arraycopy(bytes(artist, charset), 0, tag, 33, artist.length());
        return tag;
    }

    /** A music folder of four artists (two spellings of one) and six long tracks, set as the folder; the scan runs to its list. */
    Map<String, String> scanFolder() throws Exception {
        File dir = tmp.newFolder("music");
        Map<String, String> artistOf = new HashMap<>();
        artistOf.put(mp3(dir, "a.mp3", id3v23("Alpha Band", "One"), new byte[0], 65000).getName(), "Alpha Band");
        // Both spellings expect "Alpha Band". The tests compare with endsWith, so either spelling
        // passes.
        artistOf.put(mp3(dir, "c.mp3", id3v23("The Alpha Band", "Two"), new byte[0], 65000).getName(), "Alpha Band");
        artistOf.put(mp3(dir, "b.mp3", new byte[0], id3v1("Three", "Beta", "ISO-8859-1"), 61000).getName(), "Beta");
        for (String name : new String[]{"Gamma - Four.mp3", "Delta - Five.mp3", "Delta - Six.mp3"})
            artistOf.put(mp3(dir, name, new byte[0], new byte[0], 60000).getName(), name.substring(0, 5));
        // At 59999 ms this is 1 ms under the shortest counted track. The six-track count in the
        // tests shows that the scan leaves it out.
        mp3(dir, "Epsilon - Short.mp3", new byte[0], new byte[0], 59999);
        // A text file named like a track must not become a track.
        Files.write(new File(dir, "notes.txt").toPath(), bytes("Zeta - Notes", "UTF-8"));
        // 3 answer options and 5 questions per round.
        prefs().edit().putString("pap", dir.getPath()).putInt("var", 3).putInt("vop", 5).commit();
        start();
        waitFor(Harness::dialogShows);
        // The dialog about similar names must be up before the scan thread is checked.
        assertEquals(main.getString(R.string.pohoz), dialogText(R.id.qZagol));
        Thread scan = ((QuizLayout) screen()).loader;
        // WAITING means the scan thread is blocked on the answer. Pressing earlier could act
        // before it waits.
        waitFor(() -> scan.getState() == Thread.State.WAITING);
        // With button 1 the two Alpha spellings end as one artist, as the four-artist count in the
        // tests shows.
        press(dialog(), 1);
        waitFor(() -> screen() instanceof ResultsView);
        return artistOf;
    }

    /** Saved lists ("mel") of three artists with five playable tracks; answers and questions as few as allowed. */
    Map<String, String> savedLists() throws Exception {
        Map<String, String> artistOf = new HashMap<>();
        Set<String> mel = new HashSet<>();
        String[] artists = {"Alpha", "Beta", "Gamma", "Alpha", "Beta"};
        for (int i = 0; i < artists.length; i++) {
            File file = mp3(tmp.getRoot(), i + ".mp3", id3v23(artists[i], "Song " + i), new byte[0], 65000);
            artistOf.put(file.getPath(), artists[i]);
            // Each saved entry is the artist, the "¤" separator, and the file path.
            mel.add(artists[i] + "¤" + file.getPath());
        }
        prefs().edit().putStringSet("mel", mel).putInt("var", 3).putInt("vop", 5).commit();
        return artistOf;
    }

    /** The players the app makes, newest last. */
    final List<MediaPlayer> players = new ArrayList<>();

    @Before public void watchPlayers() {
        // Every player created in the test is recorded in creation order, so player() returns the
        // newest.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    /** The artist of the track loaded last. */
    String playing(Map<String, String> artistOf) {
        for (Map.Entry<String, String> e : artistOf.entrySet())
            if (DataSource.toDataSource(e.getKey()).equals(shadowOf(player()).getDataSource())) return e.getValue();
        return null;
    }

    /** The answer buttons' sounds; none when sounds are off. */
    static SoundPool soundPool(Variant options) throws Exception {
        // soundPool is private in Variant, so it is read by reflection.
        Field field = Variant.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(options);
    }

    /** The answer button that names the artist of the track loaded last. */
    RadioButton rightOption(Variant options, Map<String, String> artistOf) {
        for (int i = 0; i < options.getChildCount(); i++)
            if (((RadioButton) options.getChildAt(i)).getText().toString().equals(playing(artistOf)))
                return (RadioButton) options.getChildAt(i);
        return null;
    }

    /** Plays a round of five questions on the quiz screen shown, the first right ones answered right and the rest skipped; returns the result. */
    String playRound(Map<String, String> artistOf, int right) {
        View start = screen().findViewById(R.id.start);
        Variant options = screen().findViewById(R.id.RG);
        for (int question = 0; question < 5; question++) {
            // The first click asks the question; the second submits the answer or skips. Dialog
            // button 0 moves on.
            click(start);
            if (question < right) tap(rightOption(options, artistOf));
            click(start);
            press(dialog(), 0);
        }
        // After the fifth question, one more click shows the result dialog.
        click(start);
        return dialogText(R.id.qSoob);
    }

    /** Taps a view as a finger does: down, then up. */
    static void tap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point make a click, as a finger does. performClick alone
        // would not go through touch handling.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }
}
