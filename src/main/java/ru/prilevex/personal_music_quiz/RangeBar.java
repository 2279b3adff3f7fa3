/*
 * Draws a horizontal track with two draggable thumbs and reports the selected range as integer
 * indices from 0 to tickCount. Each thumb's position is stored as a fraction in [0,1]. Index
 * getters round the fraction times tickCount, and drawing snaps the thumbs to the same ticks. A
 * touch-down near a thumb picks it, and movement past the touch slop starts a drag that updates
 * the fraction from the finger's x. Lifting ends the drag; the listener hears start, value and
 * stop events. With fixedMin the left thumb is hidden and cannot move.
 */
package ru.prilevex.personal_music_quiz;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

class RangeBar extends android.support.v7.widget.AppCompatImageView
{
    /**
     * With the default of 100 ticks, indices run from 0 to 100.
     */
    public static final Integer DEFAULT_TICK_COUNT = 100;

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Resources resources = getResources();
    /**
     * Half the thumb dimension; the thumbs and the track are centred vertically at y equal to this
     * radius.
     */
    private final float thumbRadius = resources.getDimension(R.dimen.thumb) / 2;
    /**
     * margin is recomputed in every onDraw; both fractions stay within [0,1], with leftFraction
     * never above rightFraction when moved by touch.
     */
    private float margin, leftFraction = 0f, rightFraction = 1f;
    private Thumb activeThumb = null;
    private int tickCount;
    private boolean fixedMin, dragging;
    private RectF track;
    private final float ringWidth = resources.getDimension(R.dimen.circ) / 2;
    private float density, edgePadding;
    /**
     * activePointerId holds 255 until the first touch-down sets a real pointer id.
     */
    private int activePointerId = 255, touchSlop;
    private float touchDownX;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context) {
        this(context, null, 0);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Without attributes fixedMin keeps its default false.
        if (attrs == null) {
            tickCount = DEFAULT_TICK_COUNT;
        } else {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.RangeBar, 0, 0);
            setTickCount(array.getInt(R.styleable.RangeBar_barTicks, DEFAULT_TICK_COUNT));
            fixedMin = array.getBoolean(R.styleable.RangeBar_fixedMin, false);
            array.recycle();
        }

        // Density comes from horizontal dpi against the 160 dpi baseline, so edge padding scales
        // with the screen; the bar height is a dimension, already in pixels.
        density = context.getResources().getDisplayMetrics().xdpi / 160f;
        edgePadding = Math.round(8f * density);
        float barHalf = Math.round(resources.getDimension(R.dimen.bar))/2;
        // Only the vertical span matters here; left and right are reset on each draw because the
        // width is still 0. Example: thumb radius 10 and bar 5 px give barHalf 2 by integer
        // division, so the track spans y 8 to 12.
        track = new RectF(margin, thumbRadius - barHalf, getWidth() - margin, thumbRadius + barHalf);
        setFocusable(true);
        setFocusableInTouchMode(true);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int[] colors = ThemeHelper.getEdgeColorsForTheme(context);
        activePaint.setColor(colors[1]);
        inactivePaint.setColor(colors[0]);
        activePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Example: tickCount 100 and leftFraction 0.254 give index 25.
     */
    int getLeftIndex() {
        return Math.round(leftFraction * tickCount);
    }

    void setTickCount(int tickCount) {
        this.tickCount = tickCount;
    }

    void setListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    void setFixedMin(boolean fixedMin) {
        this.fixedMin = fixedMin;
    }

    int getRightIndex() {
        return Math.round(rightFraction * tickCount);
    }

    void setLeftIndex(int leftIndex) {
        if (fixedMin)return;
        // The float cast keeps the fraction: index 30 of 100 gives 0.3. With fixedMin the call is
        // ignored and no callback fires.
        leftFraction = (float) leftIndex / tickCount;
        if (listener != null) {
            listener.onValueChanged(this, getLeftIndex(), getRightIndex());
        }
    }

    void startTracking() {
        dragging = true;
        if (listener != null) {
            listener.onStartTracking(this);
        }
    }

    void setRightIndex(int rightIndex) {
        // Unlike setLeftIndex there is no fixedMin check; the listener receives the rounded
        // indices.
        rightFraction = (float) rightIndex / tickCount;
        if (listener != null) {
            listener.onValueChanged(this, getLeftIndex(), getRightIndex());
        }
    }

    void stopTracking() {
        dragging = false;
        if (listener != null) {
            listener.onStopTracking(this);
        }
    }

    @Override protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw the bar
        inactivePaint.setAlpha(255);
        // margin is assigned only here, so fractionToX and updateFromTouch use the value from the
        // latest draw.
        margin = thumbRadius + edgePadding;
        track.left = margin;
        track.right = getWidth() - margin;
        canvas.drawRect(track, inactivePaint);

            // draw the range bar
            track.left = fractionToX(leftFraction);
            track.right = fractionToX(rightFraction);
            canvas.drawRect(track, isEnabled() ? activePaint : inactivePaint);
            // draw the thumbs
            if (!fixedMin)drawThumb(fractionToX(leftFraction), Thumb.MIN.equals(activeThumb), canvas);
            drawThumb(fractionToX(rightFraction), Thumb.MAX.equals(activeThumb), canvas);
    }

    @Override protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred height is the thumb diameter plus 30 density-scaled pixels, capped by the
        // parent's size for any mode other than UNSPECIFIED.
        int height = (int) (2 * thumbRadius + Math.round(30 * density));

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        // 200 px is used only when the parent leaves the width unspecified.
        int width = 200;

        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;

        int pointerIndex;

        // Masking strips the pointer-index bits so multi-touch actions match the cases below.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerIndex = event.getPointerCount() - 1;
                touchDownX = event.getX(pointerIndex);
                activePointerId = event.getPointerId(pointerIndex);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Takes the index of the lifting pointer from the action bits; if it was the
                // active one, tracking moves to the other of the first two pointers, so index 0
                // leaving switches to index 1.
                pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (event.getPointerId(pointerIndex) == activePointerId) {
                    pointerIndex = pointerIndex == 0 ? 1 : 0;
                    touchDownX = event.getX(pointerIndex);
                    activePointerId = event.getPointerId(pointerIndex);
                }
                break;

            case MotionEvent.ACTION_DOWN:
                pointerIndex = event.getPointerCount() - 1;
                activePointerId = event.getPointerId(pointerIndex);
                touchDownX = event.getX(event.findPointerIndex(activePointerId));
                // A thumb is hit when the touch x lies within thumbRadius of its centre; the y
                // position is not checked.
                boolean isLeft = (Math.abs(touchDownX - fractionToX(leftFraction)) <= thumbRadius);
                boolean isRight = (Math.abs(touchDownX - fractionToX(rightFraction)) <= thumbRadius);

                // When the thumbs overlap, updateMinMax chooses which one the touch grabs.
                if (isLeft && isRight) updateMinMax();
                else if (isLeft) activeThumb = Thumb.MIN;
                else if (isRight) activeThumb = Thumb.MAX;
                else activeThumb = null;

                if (activeThumb != null) {
                    beginTouch(event);
                    return true;
                } else {
                    // Touches away from both thumbs fall through to the image view's default
                    // handling.
                    return super.onTouchEvent(event);
                }

            case MotionEvent.ACTION_MOVE:
                // Moves are consumed even with no thumb selected.
                if (activeThumb == null)
                    return true;
                if (dragging)
                    updateFromTouch(event);
                else if (Math.abs(event.getX(event.findPointerIndex(activePointerId)) - touchDownX) > touchSlop) {
                    beginTouch(event);
                }
                if (listener != null)
                    listener.onValueChanged(this, getLeftIndex(), getRightIndex());
                return true;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    updateFromTouch(event);
                    stopTracking();
                    setPressed(false);
                } else {
                    // A tap without a drag still runs a full start, update and stop cycle, so the
                    // thumb jumps to the tapped x and the listener sees both tracking events.
                    startTracking();
                    updateFromTouch(event);
                    stopTracking();
                }
                // Clearing the thumb makes the redraw show it unpressed.
                activeThumb = null;
                invalidate();
                if (listener != null) {
                    listener.onValueChanged(this, getLeftIndex(), getRightIndex());
                }
                performClick();
                return true;

            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    stopTracking();
                    setPressed(false);
                }
                break;

            default:
                return true;
        }
        invalidate();
        return true;
    }

    /**
     * Overridden to call the default click handling, which performs the click on ACTION_UP.
     */
    @Override public boolean performClick() {
        return super.performClick();
    }

    private void beginTouch(MotionEvent event) {
        setPressed(true);
        invalidate();
        startTracking();
        updateFromTouch(event);
        // Stops parent views such as scroll containers from intercepting the rest of the drag.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
    }

    private float fractionToX(float fraction) {
        // Rounding to a tick first makes the thumb snap. Example: width 220, margin 10, tickCount
        // 100 and fraction 0.254 give 25 * 200 / 100 + 10 = 60.
        return  Math.round(fraction * tickCount) * (getWidth() - margin * 2) / tickCount + margin;
    }

    private void drawThumb(float xPos, boolean pressed, Canvas canvas) {
        // A pressed thumb's halo is drawn lighter, at alpha 111 instead of 160.
        activePaint.setAlpha(pressed ? 111 : 160);
        inactivePaint.setAlpha(86);
        canvas.drawCircle(xPos, thumbRadius, thumbRadius, isEnabled() ? activePaint : inactivePaint);
        activePaint.setAlpha(255);
        canvas.drawCircle(xPos, thumbRadius, isEnabled() ? thumbRadius / 3 : thumbRadius / 5, activePaint);
        if (isEnabled() && pressed) {
            activePaint.setStyle(Paint.Style.STROKE);  // ring around the pressed thumb
            activePaint.setStrokeWidth(ringWidth*2);
            canvas.drawCircle(xPos, thumbRadius, thumbRadius - ringWidth, activePaint);
            activePaint.setStyle(Paint.Style.FILL);
        }
    }

    private void updateFromTouch(MotionEvent event) {
        final int trackWidth = (int) (getWidth() - margin * 2);
        // Finger x becomes a fraction of the track clamped to [0,1], with 0 when the track has no
        // width. Example: margin 10, width 220 and x 110 give 100 / 200 = 0.5.
        final float touchFraction = trackWidth > 0 ? Math.min(1, Math.max(0, (event.getX(event.findPointerIndex(activePointerId)) - margin) / trackWidth)) : 0;
            if (Thumb.MIN.equals(activeThumb) && !fixedMin) {
                // Capping at rightFraction keeps the left thumb from passing the right one; the
                // MAX branch uses leftFraction as its floor in the same way.
                leftFraction = Math.max(0, Math.min(1, Math.min(touchFraction, rightFraction)));
            } else if (Thumb.MAX.equals(activeThumb)) {
                rightFraction = Math.max(0, Math.min(1, Math.max(touchFraction, leftFraction)));
            }
        invalidate();
    }

    // both thumbs are under the finger: the right half of the bar picks MIN, the left half MAX
    private void updateMinMax() {
        activeThumb = (touchDownX * 2 > getWidth()) ? Thumb.MIN : Thumb.MAX;
    }

    /**
     * onValueChanged receives the rounded indices and can fire on every move and more than once
     * when the finger lifts.
     */
    public interface OnRangeBarChangeListener {
        void onValueChanged(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
        void onStartTracking(RangeBar rangeBar);
        void onStopTracking(RangeBar rangeBar);
    }

    /**
     * Names the thumb being touched; activeThumb is null when none is.
     */
    private enum Thumb {MIN, MAX}
}
