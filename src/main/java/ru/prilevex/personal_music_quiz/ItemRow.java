package ru.prilevex.personal_music_quiz;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list row showing a name with a remove control. Removing animates the row's height to zero,
 * then detaches the row, deletes the name from activity.artists and rebuilds activity.tracks so
 * each track's index still matches a position in that list.
 */
class ItemRow extends LinearLayout {
    private String name;
    private Main activity;

    public ItemRow(String name, Context context) {
        this(name, context, null, 0);
    }

    public ItemRow(String name, Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.pozic, this);
        ((TextView) findViewById(R.id.kto)).setText(name);
        activity = (Main) context;
        this.name = name;
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        findViewById(R.id.ubra).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // The control is disabled so a second tap cannot start another collapse on the
                // same row.
                v.setEnabled(false);
                ValueAnimator collapse = ValueAnimator.ofInt(getHeight(), 0);
                collapse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator animation) {
                        int height = (Integer) animation.getAnimatedValue();
                        // Positive values shrink the row frame by frame; 0 means the collapse has
                        // finished.
                        if (height > 0) {
                            ViewGroup.LayoutParams lp = getLayoutParams();
                            lp.height = height;
                            setLayoutParams(lp);
                            requestLayout();
                        } else {
                            ((ViewGroup) getParent()).removeView(ItemRow.this);
                            // indexOf finds the first equal name, so when names repeat the first
                            // one is removed.
                            int index = activity.artists.indexOf(name);
                            activity.artists.remove(index);
                            List<QueueItem> old = activity.tracks;
                            List<QueueItem> newTracks = new ArrayList<>();
                            for (QueueItem track : old) {
                                // Tracks at the removed position are dropped, later ones move down
                                // by one and earlier ones stay. Removing position 1 from tracks
                                // with indices 0, 1, 2 leaves indices 0 and 1, where the new 1 is
                                // the former 2.
                                if (track.index >= index) {
                                    if (track.index > index) {
                                        // decrementIndex changes the existing QueueItem in place
                                        // and returns it.
                                        track = track.decrementIndex();
                                    } else continue;
                                }
                                newTracks.add(track);
                            }
                            activity.tracks = new ArrayList<>(newTracks);
                        }
                    }
                });
                // The collapse runs for the platform's long animation duration.
                collapse.setDuration(Main.resources.getInteger(android.R.integer.config_longAnimTime));
                collapse.start();
            }
        });
    }
}
