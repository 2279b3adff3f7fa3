/*
 * Radio-style list of answer buttons for one question, with its own touch handling and optional
 * click sounds. setOptions puts the correct name, which the caller passes first, into a random
 * button and resets the styles. The first release on any button tells the listener once per
 * question. revealAnswer then marks the right button, and the pick if it was wrong, and locks
 * every button until the next setOptions.
 */
package ru.prilevex.personal_music_quiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.Random;

class Variant extends LinearLayout {
    private final Main activity;
    /**
     * Index of the button holding the correct answer; -1 until setOptions runs.
     */
    private int checkedIndex = -1;
    private SoundPool soundPool;
    private int[] soundIds;
    /**
     * View id of the picked button, or -1 when none is picked.
     */
    private int selectedId = -1;
    private Variant.OnAnswerListener listener;
    Resources resources;
    /**
     * Set after the listener has fired for the current question, so it fires only once; setOptions
     * clears it.
     */
    boolean answered;
    private SharedPreferences prefs;

    @SuppressWarnings("UnusedDeclaration")
    public Variant(Context context) {
        this(context, null);
    }

    @SuppressWarnings("UnusedDeclaration")
    public Variant(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Variant(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (Main) context;
        resources = context.getResources();
        prefs = activity.getPreferences(0);
        // Sounds load only at runtime with "zvk" on (the default); otherwise soundPool stays null
        // and playSound does nothing.
        if (!isInEditMode() && prefs.getBoolean("zvk", true)) {
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            // Clip order: 0 on touch down, 1 on release, 2 for a correct answer, 3 for a wrong
            // one.
            soundIds = new int[]{
                    soundPool.load(context, R.raw.str1, 1),
                    soundPool.load(context, R.raw.str2, 1),
                    soundPool.load(context, R.raw.pos, 1),
                    soundPool.load(context, R.raw.neg, 1),
            };
        }
    }

    private void playSound(int index) {
        if (soundPool != null && index < soundIds.length) {
            soundPool.play(soundIds[index], 1, 1, 0, 0, 1);
        }
    }

    void addButtons(int amount) {
        // Starts at the current count, so a repeat call adds only the missing buttons; ids start
        // at 100.
        for (int i = getChildCount(); i < amount; i++) {
            RadioButton radioButton = new RadioButton(activity);
            radioButton.setTextColor(ThemeHelper.getTextColor(activity, prefs.getInt("tem", 0)));
            Drawable mark = resources.getDrawable(R.drawable.mazok);
            mark.setColorFilter(ThemeHelper.getCenterColorForTheme(activity), PorterDuff.Mode.SRC_ATOP);
            radioButton.setButtonDrawable(mark);
            radioButton.setId(i + 100);
            radioButton.setSoundEffectsEnabled(false);
            // Replaces the normal click handling. Down clears every check, up checks this button
            // and records it, and every case returns true except cancel.
            radioButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            playSound(0);
                            v.setPressed(true);
                            clearSelection();
                            return true;
                        case MotionEvent.ACTION_UP:
                            playSound(1);
                            v.setPressed(false);
                            ((RadioButton) v).setChecked(true);
                            selectedId = v.getId();
                            if (!answered && listener != null && selectedId != -1) {
                                listener.onAnswered();
                                answered = true;
                            }
                            v.performClick();
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            v.setPressed(false);
                            return false;
                    }
                    return true;
                }
            });
            addView(radioButton, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT));
        }
    }

    void setListener(Variant.OnAnswerListener l) {
        listener = l;
    }

    void setOptions(String[] options) {
        setVisibility(VISIBLE);
        // Swaps options[0], the correct name, into a random slot of the caller's array: with slot
        // 2, A,B,C,D becomes C,B,A,D and A lands on button 2.
        checkedIndex = new Random().nextInt(getChildCount());
        String tmp = options[checkedIndex];
        options[checkedIndex] = options[0];
        options[0] = tmp;
        clearSelection();
        answered = false;
        for (int i = 0; i < getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) getChildAt(i);
            radioButton.setText(options[i]);
            radioButton.setTypeface(null, Typeface.NORMAL);
            radioButton.setBackgroundColor(Color.TRANSPARENT);
            radioButton.setEnabled(true);
        }
    }

    /**
     * Returns whether the picked id is the correct button's id. No pick leaves -1, which never
     * matches an id of 100 or more, so it counts as wrong.
     */
    boolean revealAnswer() {
        RadioButton checkedButton = (RadioButton) getChildAt(checkedIndex);
        checkedButton.setBackgroundColor(ContextCompat.getColor(activity, R.
                color.zel));
        checkedButton.setTypeface(null, Typeface.BOLD);
        boolean correct;
        if (correct = selectedId == checkedButton.getId()) {
            playSound(2);
        } else {
            if (selectedId != -1) {
                findViewById(selectedId).setBackgroundColor(ContextCompat.getColor(activity,
                        R.color.red));
            }
            playSound(3);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(false);
        }
        return correct;
    }

    /**
     * Unchecks all buttons and forgets the pick; it does not reset answered.
     */
    void clearSelection() {
        selectedId = -1;
        for (int i = 0; i < getChildCount(); i++) {
            ((RadioButton) getChildAt(i)).setChecked(false);
        }
    }

    /**
     * Called on the first button release of each question.
     */
    public interface OnAnswerListener {
        void onAnswered();
    }
}
