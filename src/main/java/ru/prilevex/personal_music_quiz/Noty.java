/*
 * Draws quiz progress as notes on a five-line staff and keeps the running score. While a loaded
 * track plays, a ticker lowers a 60-second countdown once a second and turns it into the height of
 * the pending note. addBeat then freezes it, signs the note by correctness, animates the value
 * flying into the score and moves on to the next slot. The ticker, addBeat and onDraw all share
 * beats, position and countdown. setBeatCount must run before the view is sized, because sizing
 * reads beats.length.
 */
package ru.prilevex.personal_music_quiz;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;

import java.io.File;

class Noty extends android.support.v7.widget.AppCompatImageView {
	/**
	 * Values are written by updateCountdown as positive heights, and addBeat negates them for a
	 * wrong answer. Zero means a slot not reached yet.
	 */
	byte[] beats; // beats values: -9..-1 for all the wrong guesses, 9..1 for a true ones
	
	/**
	 * Sum of the countdown values at answer time: added for correct answers, subtracted for wrong
	 * ones, when the addBeat animation ends.
	 */
	private int score = 0; // total shown at the right
	/**
	 * Index of the note being counted down; it advances only when the addBeat animation ends.
	 */
	private int position; // first free beat or just number of correct + wrong (playing only)
	/**
	 * 60 means idle: the pending note is drawn only below 60, and addBeat resets the countdown to
	 * 60.
	 */
	private int countdown = 60; // Starting player countdown value, 60 sec.
	
	private TextPaint labelPaint; private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private Resources resources; private ImageButton playButton; private Paint redPaint, linePaint;
	private MediaPlayer player; private Paint greenPaint; private Handler handler = new Handler();
	
	private float barPadding = 0f, animFraction = 0f, savedTextSize, spacing = 1.2f;
	/**
	 * Each run lowers the countdown and reposts itself after 1000 ms while the countdown is above
	 * 1. At 1 it stops the track, which also cancels further runs.
	 */
	private Runnable ticker = new Runnable() {
		@Override public void run() {
			updateCountdown(); invalidate();
			
			if (countdown > 1) handler.postDelayed(this, 1000);
			else stopSound();
		}
	}; private RectF barRect;
	
	public Noty(Context context) {this(context, null, 0);}
	public Noty(Context context, AttributeSet attrs) {this(context, attrs, 0);}
	
	public Noty(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		resources = context.getResources();
		
		redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		redPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Half of the progzak dimension serves both as the stroke width of the notes and as the
		// gap kept around each note.
		barPadding = resources.getDimension(R.dimen.progzak) / 2f;
		redPaint.setStrokeWidth(barPadding);
		
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(ThemeHelper.getTextColorForTheme(context));
		
		textPaint.setColor(ThemeHelper.getTextColorForTheme(context));
		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		textPaint.setTextAlign(Paint.Align.CENTER);
		
		labelPaint = new TextPaint(textPaint);
		// Copied before the colors are set, so green and red notes share fill style and stroke
		// width and differ only in color.
		greenPaint = new Paint(redPaint);
		redPaint.setColor (ContextCompat.getColor(context, R.color.red));
		greenPaint.setColor(ContextCompat.getColor(context, R.color.zel));
		
		linePaint.setStrokeWidth(resources.getDimension(R.dimen.progpad));
	}
	
	/**
	 * Removing pending ticks freezes the countdown together with the music.
	 */
	private void resetPlayButton() {handler.removeCallbacks(ticker);
	if (playButton != null) playButton.setImageResource(R.drawable.ply);}
	
	Point countSigns() { // Return number of correct answers in x and incorrect in y
		// Unanswered slots hold 0 and are counted in neither x nor y.
		Point answers = new Point(0, 0); for (byte beat: beats)
		     if (beat > 0) answers.x += 1;
		else if (beat < 0) answers.y += 1;
		return answers;
	}
	
	// Build a bar for desired number of beats
	void setBeatCount(int count) {beats = new byte[count];
	// Calls onSizeChanged directly with the current size, so the note size and text sizes fit the
	// new count without waiting for a layout pass. countdown is not reset here.
	score = position = 0; onSizeChanged(getWidth(), getHeight(), 0, 0);}
	
	// For player purposes only
	void setPlayButton(ImageButton button) {playButton = button;
	playButton.setOnClickListener(new OnClickListener() {
		@Override public void onClick(View view) {
			// With no loaded track the button does nothing.
			if (player == null) return; if (player.isPlaying()
			|| player.isLooping()) { player.pause();
				resetPlayButton();}
			else { player.start(); try {handler.
				removeCallbacks(ticker); playButton.
				setImageResource(R.drawable.pse); handler.
				post(ticker);} catch (Exception e) {
				e.printStackTrace();}
			}
		}
	});
	}
	
	/**
	 * Any previous player is stopped and released first, so at most one player exists.
	 */
	void loadSound(File file) {stopSound();
	player = new MediaPlayer(); player.setOnCompletionListener(
	new MediaPlayer.OnCompletionListener() { // Stop once the track ends
		// When the track ends the player is released and the countdown freezes.
		@Override public void onCompletion(MediaPlayer player) {stopSound();}
	});
		
		player.setVolume(1f, 1f);
		try { player.reset(); player.setDataSource(file.getPath());
			// prepare() loads synchronously, so the player can start as soon as this returns.
			// Failures are only printed.
			player.prepare(); player.setOnPreparedListener(
			new MediaPlayer.OnPreparedListener() { @Override
				public void onPrepared(MediaPlayer player) {
					player.seekTo(0);}});
		} catch (Exception e) {e.printStackTrace();}
	}
	
	void addBeat(final boolean correct) { stopSound();
		// If the track never ticked, one update gives the note a value (9, countdown 59).
		// Otherwise the slot would stay 0, negating it would change nothing, and countSigns would
		// miss the answer.
		if (isFull()) return; if (countdown > 59) updateCountdown();
		if (!correct) beats[position] = (byte) -beats[position];
		
		ValueAnimator amove = ValueAnimator.ofFloat(0, 1);
		amove.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				animFraction = (float) animation.getAnimatedValue(); invalidate();
			}
		}); // Animate on invalidate()
		
		// onDraw enlarges textPaint during the animation, so the size is saved here and restored
		// when the animation ends.
		savedTextSize = textPaint.getTextSize();
		amove.setInterpolator(new AccelerateInterpolator(1f));
		amove.setDuration(resources.getInteger(android.R.
		integer.config_longAnimTime)); amove.addListener(
		        new Animator.AnimatorListener() {
			@Override public void    onAnimationStart(Animator animator) {}
			@Override public void    onAnimationCancel(Animator animator) {}
			@Override public void   onAnimationRepeat(Animator animator) {}
			@Override public void onAnimationEnd(Animator animator) { animFraction = 0;
				// Example: a correct answer at countdown 45 stores ceil(45 × 9 / 59) = 7 and adds
				// 45 to the score; a wrong one stores −7 and subtracts 45.
				score += countdown * (correct ? 1 : -1); textPaint.setTextSize(savedTextSize);
				countdown = 60; position += 1;
			}
		}); amove.start(); invalidate();
	}
	
	// These functions are for checking current and whole needed quantities
	int getPosition() {return position;}
	int getBeatCount() {return beats.length;}
	boolean isFull() {return position >= beats.length;}
	
	// Stop playing it, e.g. when moved to another file
	void stopSound() {resetPlayButton(); if (player != null) {
	if (player.isPlaying() || player.isLooping()) player.stop();
	player.release(); player = null;}
	}
	
	/**
	 * Maps countdown 59..1 onto heights 9..1: 59 gives 9, 30 gives ceil(4.58) = 5, 1 gives
	 * ceil(0.15) = 1.
	 */
	void updateCountdown() {countdown--; beats[position] = (byte)
	Math.ceil(countdown * 9f / 59f);} // from 9 to 1
	
	// Pause and resume the current track
	void pauseSound() {if (player != null && player.isPlaying()) player.pause();}
	void resumeSound() {if  (player != null) player.start();}
	
	/**
	 * Releases the media player when the view leaves the window.
	 */
	@Override protected void onDetachedFromWindow() {
		stopSound(); super.onDetachedFromWindow();
	}
	
	// Draws the score, the staff lines, the answered beats
	// and, while counting down, the current countdown value
	@Override protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setBeatCount has created the slots.
		if (beats == null) return;
		float top = getHeight() / 2;
		String pointText = String.valueOf(score);
		
		// Move the origin to the vertical middle
		// and draw the score at the right
		canvas.translate(0, top);
		// With centered alignment, this x puts the right edge of the score at the right padding.
		// The baseline sits just above the middle.
		float labelX = getWidth() - labelPaint.
		        measureText(pointText) / 2f - getPaddingRight();
		float labelY = -labelPaint.descent();
		canvas.drawText(pointText, labelX, labelY, labelPaint);
		
		// Draw the five staff lines
		for (int line = 0; line < 5; line++) {
			// Lines lie 0.5 to 4.5 note heights below the middle, one note height apart.
			canvas.drawLine( 0, (line + 0.5f) * barRect.height(),
			getWidth(), (line + 0.5f) * barRect.height(), linePaint);
		}
		
		// Draw the answered beats one after another
		float leftMark = getPaddingLeft() + barPadding;
		// Each next note starts (note width + 2 × barPadding) × spacing further right. After the
		// loop leftMark is the first free slot.
		for (int i = 0; i < position; i = i + 1, leftMark +=
		    (barRect.width() + barPadding * 2) * (spacing)) {
			// Height 9 puts the note's top at the middle line, and height 1 puts it 4 note heights
			// lower, so a faster answer sits higher.
			barRect.offsetTo(leftMark, (9 - Math.abs(beats[i])) * barRect.height() / 2f);
			Paint pline; float rx, ry, ix, iy;
			// Correct notes get a stem rising from the right edge to 2 note heights above the top.
			// Wrong notes get one falling from the left edge to 2 note heights below the bottom.
			if (beats[i] > 0) { // correct
				canvas.drawOval(barRect, greenPaint); pline = greenPaint;
				ix = barRect.right; iy = (barRect.bottom + barRect.top) / 2;
				rx = barRect.right; ry = barRect.top - barRect.height() * 2;
			} else { // incorrect if less than 0
				canvas.drawOval(barRect, redPaint); pline = redPaint;
				ix = barRect.left; iy = (barRect.bottom + barRect.top) / 2;
				rx = barRect.left; ry = barRect.bottom + barRect.height() * 2;
			}
			canvas.drawLine(ix, iy, rx, ry, pline);
		}
		
		if (countdown < 60) { // Only while counting down
			// The countdown text is centered horizontally on the pending note and centered
			// vertically by its ascent and descent.
			float progx = leftMark + barRect.width() / 2f, progy =
				(9 - Math.abs(beats[position])) * barRect.height() / 2f,
			    baseline = progy + (barRect.height() - textPaint.ascent()
			        - textPaint.descent()) / 2f; barRect.offsetTo(leftMark, progy);
			
			// During the addBeat animation the value grows from the note's text size to the label
			// size and slides toward the score. Its sign comes from the already-signed note.
			canvas.drawOval(barRect, linePaint); if (animFraction > 0) {
				// Grow the value and slide it towards the score
				textPaint.setTextSize(savedTextSize + (labelPaint.getTextSize() - savedTextSize) * animFraction);
				canvas.drawText(String.format((beats[position] > 0 ? "+%d" : "−%d"), countdown),
				progx + (labelX - progx) *
				animFraction,  baseline + (labelY - baseline) * animFraction, textPaint);
				
			} else canvas.drawText(String.valueOf(countdown), progx, baseline, textPaint);
		}
	}
	
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Aims for height = width × 0.5 / spacing. Example with spacing 1.2: 1200×400 gives 500 >
		// 400, so the view becomes 960×400; 600×400 gives 250, so it becomes 600×250.
		int width = MeasureSpec.getSize(widthMeasureSpec),
		height = MeasureSpec.getSize(heightMeasureSpec),
		computedWidth = (int) (width * 0.5f / spacing),
		widthMeasure, heightMeasure; if (computedWidth > height) { // Fit within height
			widthMeasure  = MeasureSpec.makeMeasureSpec((int) Math.ceil(height * 2 * spacing),
			MeasureSpec.EXACTLY); heightMeasure = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else { widthMeasure  = MeasureSpec.makeMeasureSpec(width , MeasureSpec.EXACTLY);
			heightMeasure = MeasureSpec.makeMeasureSpec(computedWidth, MeasureSpec.EXACTLY);
		}
		
		super.onMeasure(widthMeasure, heightMeasure);
	}
	
	@Override protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		int innerHeight = height - getPaddingBottom() - getPaddingTop();
		// Note size is one slot of inner width divided by (count × spacing − spacing + 1) and a
		// tenth of the inner height (integer division), less barPadding on each side. For example,
		// inner width 960 with 10 notes divides by 11.8. Only width and height matter, since
		// onDraw moves the rect.
		barRect = new RectF(barPadding, barPadding, // Size of one beat
		(width - getPaddingLeft() - getPaddingRight()) /
			(beats.length * spacing - spacing + 1f) - barPadding,
		innerHeight / 10 - barPadding); Rect rect = new Rect(); int j;
		
		// Pick a text size so that "00" fits diagonally into a beat
		for (j = 100; j > 1; j -= 1) {
			textPaint.setTextSize(j);
			textPaint.getTextBounds("00", 0, 2, rect);
			
			if (rect.width() * rect.width() + rect.height() *
			rect.height() <= barRect.height() * barRect.height())
			break;
		}
		
		// Fit the score label into half of the height
		for (j = 100; j > 1; j -= 1) {labelPaint.
			setTextSize(j); if (labelPaint.
			getFontSpacing() <= innerHeight / 2)
			break;
		}
		
		super.onSizeChanged(width, height, oldWidth, oldHeight);
	}
	
	/**
	 * The play button follows the bar's visibility.
	 */
	@Override public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		if (playButton != null)
			playButton.setVisibility(visibility);
	}
}
