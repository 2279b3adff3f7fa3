package ru.prilevex.personal_music_quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One result row inflated from otmetka, showing the name as text and a verno or oshib image
 * depending on isRight. The row is built entirely in the constructor and does not change
 * afterwards.
 */
class StatusRow extends LinearLayout {

    public StatusRow(String name, boolean isRight, Context context) {
        this(name, isRight, context, null, 0);
    }

    public StatusRow(String name, boolean isRight, Context context,
                     AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.otmetka, this);
        ((TextView) findViewById(R.id.kto)).setText(name);
        ((ImageView) findViewById(R.id.cto)).setImageResource(
                isRight
                        ? R.drawable.verno
                        : R.drawable.oshib
        );
    }
}
