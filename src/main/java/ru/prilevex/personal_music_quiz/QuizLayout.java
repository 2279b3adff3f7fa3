/*
 * Builds the quiz screen and runs one round of the quiz on it. When the shared track lists are
 * missing or too small, the constructor rebuilds them from the saved "mel" set or starts the
 * loader thread, which reads audio/mpeg files from the folder saved under "pap" and groups them by
 * artist tag, asking the user about similar names through main-thread dialogs. The start button
 * then steps through stages 0 to 3. Each question takes the next track from activity.tracks, fills
 * the Variant buttons with the right artist and random others, and plays the clip through
 * taskView; the answer is then revealed and scored, and a full taskView ends the round with a
 * result dialog. The layout also swaps sides for left- or right-handed use and moves its parts and
 * ad banners when the orientation changes.
 */
package ru.prilevex.personal_music_quiz;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

class QuizLayout extends LinearLayout implements View.OnClickListener, ViewSwitcher.ViewFactory {
    /**
     * Monitor the loader thread waits on while a similar-names dialog is open; SimilarNamesHandler
     * notifies it when that dialog is dismissed.
     */
    private static final Object lock = new Object();
    /**
     * Set by every constructor and read by the static handler classes below, which hold no
     * reference to a layout instance.
     */
    private static Main activity;
    /**
     * Start-button label for each stage value: 0 before the first question, 1 while a clip waits
     * for a pick, 2 after a pick, 3 after the answer is shown.
     */
    private final int[] stageLabels = {R.string.start, R.string.skip, R.string.otvet, R
            .string.dalee};
    private Noty taskView;
    private Variant options;
    private AdView topAd;
    private AdView bottomAd;
    private LinearLayout bottomLayout;
    private ImageButton switchButton;
    private ImageButton playButton;
    /**
     * Questions per round, from the "vop" setting; the loader needs at least this many usable
     * tracks.
     */
    private int minQueue;
    int stage = 0;
    /**
     * Side of the control column, read from "str" (true when unset) and flipped by the switch
     * button.
     */
    private boolean leftHanded;
    private SharedPreferences prefs;
    private Button startButton;
    private ScrollView scrollView;
    private QueueItem current;
    private Toolbar toolbar;
    /**
     * Correct artist name for each question position, created at stage 0 and handed to the result
     * screen.
     */
    private String[] answers;
    /**
     * The "var" setting; the track lists need at least this many distinct artists, or a question
     * could not fill its buttons.
     */
    private int optionsPerQuestion;
    /**
     * Runs off the main thread, so every UI step goes through main-looper handlers or
     * runOnUiThread. It rebuilds activity.artists and activity.tracks from scratch, and each track
     * keeps the index of its artist in artists.
     */
    Thread loader = new Thread() {
        @Override
        public void run() {
            Looper.prepare();
            String folderPath = prefs.getString("pap", "");
            File folder = new File(folderPath);
            // Tag spellings the user accepted as another name for a known artist, keyed by that
            // artist's index, so later files with the same spelling map to that artist without
            // another dialog.
            SparseArray<String> confirmedNames = new SparseArray<>();
            activity.artists = new ArrayList<>();
            activity.tracks = new ArrayList<>();
            // An unusable or unreadable folder ends the loader here, so nothing after this runs.
            File[] files = folder.listFiles();
            if (!folder.isDirectory() || folder.length() == 0 || files == null) {
                (new NoTracksHandler()).sendEmptyMessage(0);
                return;
            }
            for (File file : files) {
                int artistIndex = -1;
                // Only files whose extension maps to audio/mpeg are read; any other file adds
                // nothing.
                if (getMimeType(file) != null && getMimeType(file).equals("audio/mpeg")) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(file.getPath());
                    } catch (Exception e) {
                        try { retriever.release(); } catch (IOException ignored) { }
                        continue;
                    }
                    Id3Reader id3Reader = new Id3Reader(file);
                    String artist = id3Reader.getArtist();
                    id3Reader.getTitle();
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    try { retriever.release(); } catch (IOException ignored) { }
                    if (duration != null) {
                        // Cuts the last four digits of the duration in ms, which keeps whole tens
                        // of seconds, and drops tracks under 60 s: "185000" gives 18 and is kept,
                        // "59000" gives 5 and is skipped, and anything under 10 s has no digits
                        // left and is skipped.
                        int i = duration.length() - 4;
                        if (i <= 0 || Integer.parseInt(duration.substring(0, i)) < 6) continue;
                    } else {
                        continue;
                    }
                    // A track without an artist tag is dropped, since the artist is the answer to
                    // its question.
                    if (artist == null) continue;
                    // Spellings the user already confirmed are checked first; if several match,
                    // the last one wins.
                    for (int i = 0; i < confirmedNames.size(); i++) {
                        String s = confirmedNames.valueAt(i);
                        if (s.equalsIgnoreCase(artist)) artistIndex = confirmedNames.keyAt(i);
                    }
                    // Next comes an exact match among the known artists, ignoring case.
                    for (int i = 0; i < activity.artists.size() && artistIndex < 0; i++) {
                        if (activity.artists.get(i).equalsIgnoreCase(artist)) artistIndex = i;
                    }
                    // Last, StringMatcher scores each known name: 0 counts as the same artist at
                    // once, a positive score asks the user, and any other score moves on to the
                    // next name.
                    for (int i = 0; i < activity.artists.size() && artistIndex < 0; i++) {
                        String known = activity.artists.get(i);
                        int level = StringMatcher.matchScore(known, artist);
                        if (level == 0) {
                            artistIndex = i;
                            break;
                        }
                        if (level > 0) {
                            // The dialog must be shown on the main thread, so a handler posts it
                            // there while this thread blocks on lock until the dismiss listener
                            // calls notify.
                            SimilarNamesHandler handler = new SimilarNamesHandler(known, artist);
                            handler.sendEmptyMessage(0);
                            // waits until the user answers the dialog
                            synchronized (lock) {
                                try {
                                    lock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A yes stores this spelling under the matched index; a no goes on
                            // with the remaining names.
                            if (handler.isConfirmed()) {
                                artistIndex = i;
                                confirmedNames.put(artistIndex, artist);
                                break;
                            }
                        }
                    }
                    // With no match, the artist gets a new index at the end of the list.
                    if (artistIndex < 0) {
                        artistIndex = activity.artists.size();
                        activity.artists.add(artist);
                    }
                    activity.tracks.add(new QueueItem(artistIndex, file));
                }
            }
            // Too few artists to fill the buttons, or too few tracks for a round, ends with the
            // empty-folder dialog and the home screen.
            if (activity.artists.size() < optionsPerQuestion || activity.tracks.size() < minQueue) {
                (new NoTracksHandler()).sendEmptyMessage(0);
                return;
            }
            // Shuffled so each round draws its tracks in random order, as onClick takes them from
            // the front.
            Collections.shuffle(activity.tracks);
            QuizLayout.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides the progress bar and enables the start button, on the UI thread.
                    QuizLayout.this.setLoading(true);
                    QuizLayout.activity.showNames();
                }
            });
        }
    };

    @SuppressWarnings("UnusedDeclaration")
    QuizLayout(Context context) {
        this(context, null, 0);
    }

    QuizLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.niva, this);
        inflate(context, R.layout.vova, this);
        // The context must be the Main activity; for any other context this cast throws.
        activity = (Main) context;
        prefs = activity.getPreferences(0);
        LinearLayout buttons = findViewById(R.id.buttons);
        // Every child of the buttons row gets the theme background and sends its clicks to
        // onClick.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View v = buttons.getChildAt(i);
            v.setBackgroundResource(ThemeHelper.getStartDrawableForTheme(context));
            v.setOnClickListener(this);
        }
        LinearLayout playLayout = findViewById(R.id.PlayLayout);
        startButton = findViewById(R.id.start);
        playButton = findViewById(R.id.ply);
        taskView = findViewById(R.id.zadan);
        minQueue = activity.getIntSetting("vop");
        taskView.setBeatCount(minQueue);
        taskView.setPlayButton(playButton);
        bottomLayout = findViewById(R.id.Layout2);
        scrollView = findViewById(R.id.Scroll);
        toolbar = findViewById(R.id.shapka);
        switchButton = findViewById(R.id.str);
        leftHanded = prefs.getBoolean("str", true);
        applyLayout(leftHanded);
        topAd = new AdView(context);
        bottomAd = new AdView(context);
        topAd.setAdSize(AdSize.BANNER);
        bottomAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
        bottomAd.setVisibility(GONE);
        topAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        bottomAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // tenDp is 10 dp in pixels, rounded up; at density 2.0 it is 20 px, so the banner is
        // 640×100 px (320×50 dp) and the rectangle 600×500 px (300×250 dp).
        int tenDp = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10f, Main.resources.getDisplayMetrics()));
        topAd.setLayoutParams(new LayoutParams(tenDp * 32, tenDp * 5));
        bottomAd.setLayoutParams(new LayoutParams(tenDp * 30, tenDp * 25));
        playLayout.addView(topAd);
        playLayout.addView(bottomAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        topAd.loadAd(adRequest);
        bottomAd.loadAd(adRequest);
        ((ImageSwitcher) findViewById(R.id.zastavka)).setFactory(this);
        options = findViewById(R.id.RG);
        optionsPerQuestion = activity.getIntSetting("var");
        // One Variant button per answer for each child the play layout held before the two ads
        // were added; addButtons only adds buttons past its current count.
        options.addButtons(optionsPerQuestion * (playLayout.getChildCount() - 2));
        options.setListener(new Variant.OnAnswerListener() {
            @Override
            public void onAnswered() {
                // The first pick of each question moves the stage to 2.
                QuizLayout.this.setStage(2);
            }
        });
        // Checked again on every layout pass: in landscape the rectangle ad can replace the top
        // banner when there is room, and in portrait the top banner is always used.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean show;
                if (activity.landscape) {
                    if (bottomAd.getVisibility() == GONE) {
                        // Shows the rectangle only when the free space below the scroll content is
                        // at least 200 dp; free px × 160 ≥ dpi × 200 converts px to dp, so at 320
                        // dpi it needs 400 px.
                        int density = Main.resources.getDisplayMetrics().densityDpi;
                        show = ((scrollView.getHeight() - scrollView.getChildAt(0).getHeight())
                                * 160) >= (density * 200);
                    } else {
                        // Once the rectangle is shown, it stays as long as the content still fits;
                        // the 200 dp bar applies only to showing it.
                        show = (scrollView.getHeight() - scrollView.getChildAt(0).getHeight()) >= 0;
                    }
                } else {
                    show = false;
                }
                setBannerVisible(show);
            }
        });
        applyOrientation(QuizLayout.activity.landscape);
        // Each saved entry is artist, "¤", path; artists get indices in the order they first
        // appear while the set is iterated.
        Set<String> saved = prefs.getStringSet("mel", null);
        if (activity.artists == null || activity.artists.size() < optionsPerQuestion || activity.tracks ==
                null || activity.tracks.size() < activity.getIntSetting("vop")) {
            if (saved == null) {
                setLoading(false);
                loader.start();
            } else {
                activity.artists = new ArrayList<>();
                activity.tracks = new ArrayList<>();
                for (String s : saved) {
                    String[] stringArray = s.split("¤");
                    if (activity.artists.contains(stringArray[0])) {
                        activity.tracks.add(new QueueItem(activity.artists.indexOf(stringArray[0]), new
                                File(stringArray[1])));
                    } else {
                        activity.tracks.add(new QueueItem(activity.artists.size(), new
                                File(stringArray[1])));
                        activity.artists.add(stringArray[0]);
                    }
                }
                // Saved lists smaller than the settings now ask for are scanned again, as the
                // questions draw one track each and one distinct name for every answer button.
                if (activity.artists.size() < optionsPerQuestion || activity.tracks.size() < minQueue) {
                    setLoading(false);
                    loader.start();
                }
            }
        } else if (saved == null) {
            // Lists that are already large enough but were never saved are written out now.
            activity.saveTracks();
        }
    }

    /**
     * A linear slide over the platform's long animation time. The view holds its end position
     * until endAction has run; clearAnimation then returns it to its layout position, which
     * endAction may have just changed.
     */
    private Animation slideAnimation(final View view, float fromX, float toX, float fromY, float
            toY, final Runnable endAction) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                fromX, toX, fromY, toY
        );
        translateAnimation.setDuration(Main.resources.getInteger(android.R.integer.config_longAnimTime));
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (endAction != null) {
                    endAction.run();
                }
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return translateAnimation;
    }

    /**
     * i indexes stageLabels, so only 0 to 3 are valid.
     */
    private void setStage(int i) {
        stage = i;
        startButton.setText(stageLabels[i]);
    }

    /**
     * Re-adds the view as the first or last child of vessel; removing it first keeps addView from
     * getting a child that still has a parent.
     */
    private void moveView(LinearLayout vessel, View view, boolean front) {
        vessel.removeView(view);
        vessel.addView(view, front ? 0 : vessel.getChildCount());
    }

    /**
     * Has no effect unless the toolbar currently sits in from, so repeated calls for the same
     * orientation change nothing.
     */
    private void moveToolbar(LinearLayout from, LinearLayout to) {
        if (toolbar.getParent().equals(from)) {
            from.removeView(toolbar);
            to.addView(toolbar, 0);
        }
    }

    /**
     * With left true the switch button goes first, the play button last and bottomLayout after the
     * rest; with false all three go the other way, and the switch icon is mirrored.
     */
    private void applyLayout(boolean left) {
        LinearLayout buttons = findViewById(R.id.buttons);
        moveView(buttons, playButton, !left);
        moveView(buttons, switchButton, left);
        moveView(this, bottomLayout, !left);
        switchButton.setScaleX(left ? 1 : -1);
    }

    /**
     * With a file URI the type comes from the lower-cased extension through MimeTypeMap, so
     * song.MP3 gives audio/mpeg and an unknown extension gives null.
     */
    public String getMimeType(File file) {
        String mimeType;
        Uri uri = Uri.fromFile(file);
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver resolver = activity.getContentResolver();
            mimeType = resolver.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Pauses the rectangle ad and the clip together; resumePlayback undoes both.
     */
    void pausePlayback() {
        bottomAd.pause();
        taskView.pauseSound();
    }

    /**
     * Exactly one of the two ads is visible after each call.
     */
    protected void setBannerVisible(boolean visible) {
        bottomAd.setVisibility(visible ? VISIBLE : GONE);
        topAd.setVisibility(!visible ? VISIBLE : GONE);
    }

    void resumePlayback() {
        bottomAd.resume();
        taskView.resumeSound();
    }

    /**
     * The switch button appears only in landscape. In right-handed mode bottomLayout is moved
     * first in landscape and last in portrait. The toolbar moves into bottomLayout in landscape
     * and back to the top of this layout in portrait.
     */
    void applyOrientation(boolean landscape) {
        switchButton.setVisibility(landscape ? VISIBLE : GONE);
        if (!leftHanded) {
            moveView(this, bottomLayout, landscape);
        }
        setOrientation(landscape ? HORIZONTAL : VERTICAL);
        if (landscape) {
            moveToolbar(this, bottomLayout);
        } else {
            moveToolbar(bottomLayout, this);
        }
        bottomLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                landscape ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams
                .WRAP_CONTENT));
    }

    /**
     * ready hides the progress bar and enables the start button; false shows the bar and blocks
     * starting.
     */
    void setLoading(boolean ready) {
        findViewById(R.id.pbar).setVisibility(ready ? GONE : VISIBLE);
        startButton.setEnabled(ready);
    }

    /**
     * Supplies the switcher's image views, scaled to fit inside the full switcher size.
     */
    @Override
    public View makeView() {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new ImageSwitcher.LayoutParams(ImageSwitcher
                .LayoutParams.MATCH_PARENT, ImageSwitcher.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start:
                // The round length comes from taskView, which was set to minQueue.
                int questionCount = taskView.getBeatCount();
                switch (stage) {
                    // First press: creates the answer array, hides the toolbar and title, switches
                    // the image, then goes on to load the first question below.
                    case 0:
                        answers = new String[questionCount];
                        toolbar.setVisibility(INVISIBLE);
                        ((ImageSwitcher) findViewById(R.id.zastavka)).showNext();
                        findViewById(R.id.zagol).setVisibility(INVISIBLE);
                        break;
                    // Stage 1 reveals with no pick, which counts as wrong; stage 2 follows a pick.
                    // The result is recorded in taskView and shown in a dialog, and the return
                    // leaves the next question for the next press.
                    case 1:
                    case 2:
                        boolean correct = options.revealAnswer();
                        taskView.addBeat(correct);
                        String title = (new Id3Reader(current.file)).getTitle();
                        BaseDialog answerDialog = new BaseDialog(activity);
                        answerDialog.setMessage(String.format("%1$s %2$s\n%3$s", activity
                                .getString(R.string.eto), activity.artists.get(current.index),
                                title == null ? "" : title));
                        answerDialog.setTitle(Main.resources.getString(correct ? R.string.ver : R
                                .string.osh));
                        answerDialog.show();
                        setStage(3);
                        return;
                    // Disables the button until the next question is ready; stages 0 and 3 both
                    // fall through to the step below.
                    case 3:
                        startButton.setEnabled(false);
                        break;
                }
                // A full taskView ends the round; otherwise the next question is loaded.
                if (taskView.isFull()) {
                    Point signs = taskView.countSigns();
                    int answered = signs.x + signs.y;
                    // The score is shown only when every position has a right or wrong mark.
                    if (answered == questionCount) {
                        // For example, 7 right of 10 gives 70.0.
                        float percent = signs.x * 100 / (float) questionCount;
                        // The best score is kept per number of answer buttons, under "rek" plus
                        // that count, and replaced only when beaten.
                        if (percent > prefs.getFloat("rek" + String.valueOf(options
                                .getChildCount()), 0)) prefs.edit().putFloat("rek" + String
                                .valueOf(options.getChildCount()), percent).apply();
                        String verdict;
                        // Buckets by percent rounded to tens: 95 gives 9.5, which rounds to 10
                        // (res5); 85 gives 9 (res4); 70 gives 7 (res3); 25 gives 3 (res2); 24
                        // gives 2 and falls to res1.
                        switch (Math.round(percent / 10)) {
                            case 10:
                                verdict = Main.resources.getString(R.string.res5);
                                break;
                            case 8:
                            case 9:
                                verdict = Main.resources.getString(R.string.res4);
                                break;
                            case 6:
                            case 7:
                                verdict = Main.resources.getString(R.string.res3);
                                break;
                            case 3:
                            case 4:
                            case 5:
                                verdict = Main.resources.getString(R.string.res2);
                                break;
                            default:
                                verdict = Main.resources.getString(R.string.res1);
                        }
                        // Picking index 0 in this dialog opens the detailed result screen with the
                        // stored answers.
                        BaseDialog resultDialog = new BaseDialog(activity, "podr", "ok");
                        resultDialog.setMessage(String.valueOf(signs.x) + " " + Main.resources.getString(R.string.iz).toLowerCase() +
                                " " + questionCount + " (" + String.format(Main.resources.getConfiguration().locale,
                                "%.2f", percent) + "%)\n" + "\n" + verdict);
                        resultDialog.setTitle(Main.resources.getString(R.string.result));
                        resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (resultDialog.getSelectedIndex() == 0) activity.switcher.showResult(taskView, answers);
                            }
                        });
                        resultDialog.show();
                    }
                    // The player view is shown after a full round whether or not the result dialog
                    // appeared.
                    activity.switcher.showPlayer();
                } else {
                    // Takes the next track from the front of the shuffled list; the lists must
                    // still hold one track per remaining question.
                    current = activity.tracks.remove(0);
                    Set<String> variants = new LinkedHashSet<>(options.getChildCount());
                    variants.add(activity.artists.get(current.index));
                    Random random = new Random();
                    // Keeps drawing random artists until the set holds one per button; the set
                    // keeps the correct artist first, and the loop needs at least as many distinct
                    // artists as buttons to end.
                    while (variants.size() < options.getChildCount()) {
                        variants.add(activity.artists.get(random.nextInt(activity.artists.size())));
                    }
                    // answers records the correct name before setOptions swaps it into a random
                    // slot of this same array.
                    String[] newOptions = variants.toArray(new String[options.getChildCount()]);
                    answers[taskView.getPosition()] = newOptions[0];
                    options.setOptions(newOptions);
                    taskView.loadSound(current.file);
                    startButton.setEnabled(true);
                    setStage(1);
                }
                break;
            // Slides both panels past each other (when leftHanded, dir is -1, so bottomLayout
            // moves left by the other panel's width), then flips the hand, lays the views out
            // again and saves "str".
            case R.id.str:
                int dir = leftHanded ? -1 : 1;
                RelativeLayout firstLayout = findViewById(R.id.Layout1);
                firstLayout.startAnimation(slideAnimation(firstLayout, 0, -dir *
                        bottomLayout.getWidth(), 0, 0, null));
                bottomLayout.startAnimation(slideAnimation(bottomLayout, 0, dir *
                        firstLayout.getWidth(), 0, 0, new Runnable() {
                    @Override
                    public void run() {
                        QuizLayout.this.leftHanded = !QuizLayout.this.leftHanded;
                        applyLayout(QuizLayout.this.leftHanded);
                        prefs.edit().putBoolean("str", QuizLayout.this.leftHanded)
                                .apply();
                    }
                }));
                break;
        }
    }

    /**
     * Destroys both ads before the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        topAd.destroy();
        bottomAd.destroy();
        super.onDetachedFromWindow();
    }

    /**
     * Shows the empty-folder dialog on the main thread and returns to the home screen once it is
     * dismissed; the loader uses it for an unreadable folder or for too few tracks.
     */
    static class NoTracksHandler extends Handler {
        NoTracksHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            BaseDialog emptyDialog = new BaseDialog(activity);
            emptyDialog.setTitle(R.string.osh);
            emptyDialog.setMessage(activity.getString(R.string.pust));
            emptyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.showHome();
                }
            });
            emptyDialog.show();
        }
    }

    /**
     * Asks on the main thread whether two artist names are one artist; the loader reads the answer
     * after lock is notified.
     */
    static class SimilarNamesHandler extends Handler {
        boolean confirmed;
        String first = "";
        String second = "";

        SimilarNamesHandler(String first, String second) {
            super(Looper.getMainLooper());
            this.first = first;
            this.second = second;
        }

        boolean isConfirmed() {
            return confirmed;
        }

        @Override
        public void handleMessage(Message message) {
            BaseDialog similarDialog = new BaseDialog(activity, "no", "da");
            similarDialog.setMessage(String.format(Main.resources.getString(R.string.odinar), first,
                    second));
            similarDialog.setTitle(R.string.pohoz);
            // The dialog cannot be cancelled with back or an outside touch, so it closes only when
            // a button ends it and a choice is recorded.
            similarDialog.setCancelable(false);
            similarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only a selected index of 1 confirms; confirmed is written before notify, so
                    // the loader sees it once it wakes.
                    confirmed = similarDialog.getSelectedIndex() == 1;
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            });
            similarDialog.show();
        }
    }
}
