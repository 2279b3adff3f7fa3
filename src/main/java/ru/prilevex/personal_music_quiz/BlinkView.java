/*
 * Shows an inflated layout whose blinker child toggles between visible and invisible every
 * blinkInterval milliseconds while the view is attached to a window, and opens a market page
 * through the activity's NewSwitch view when tapped. Each blink step sleeps on a new background
 * thread, then posts the toggle back through a Handler. The toggle then schedules the following
 * step. Attaching starts a chain under a fresh number and detaching bumps the number, so a step
 * that wakes under an older number ends its chain.
 */
package ru.prilevex.personal_music_quiz;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

class BlinkView extends FrameLayout
{

    public BlinkView(Context context)
    {
        this(context, null, 0);
    }

    public BlinkView(final Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        inflate(context, R.layout.novy, this);
        // The context must be an Activity, or this cast throws ClassCastException; the NewSwitch
        // is looked up in that activity only when a click happens.
        final Activity activity = (Activity) context;
        final Resources resources = context.getResources();
        // The resource value is used as milliseconds, since it is passed straight to Thread.sleep.
        blinkInterval = resources.getInteger(R.integer.blink);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewSwitch) activity.findViewById(R.id.perek)).openMarket(resources.getString(R.string.myapp1));
            }
        });
    }

    int blinkInterval;
    // Counts attaches and detaches; a chain started under another count stops at its next step.
    private int blinkChain;

    private void startBlinking(final View view, final int chain)
    {
        // Handler() binds to the calling thread's Looper; both callers, onAttachedToWindow and the
        // posted runnable, run on the main thread, so the toggle runs there.
        final Handler handler = new Handler();
        new Thread(new Runnable(){
            @Override
            public void run() {
                try{
                    // An interrupted sleep is swallowed and the step still posts.
                    Thread.sleep(blinkInterval);
                }catch(Exception e) {}
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        // Example: attach makes blinkChain 1, detach makes it 2, so a pending step
                        // carrying 1 returns here; a later attach gives 3, and the old chain stays
                        // stale.
                        if (chain != blinkChain) return;
                        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                        // Each toggle schedules the next one, so blinking keeps going in a fresh
                        // thread per step while the view stays attached.
                        startBlinking(view, chain);
                    }
                });
            }
        }).start();
    }


    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Prefix increment gives this chain a number no earlier chain used.
        startBlinking(findViewById(R.id.blinker), ++blinkChain);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Bumping the number ends the running chain at its next step, so no thread has to be
        // cancelled.
        blinkChain++;
        super.onDetachedFromWindow();
    }

}
