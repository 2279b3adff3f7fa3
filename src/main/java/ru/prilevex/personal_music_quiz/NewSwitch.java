package ru.prilevex.personal_music_quiz;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

/**
 * Child 0 is treated as the shown screen. During a fade the new screen sits at index 1 and the old
 * one stays at 0 until the fade ends.
 */
class NewSwitch extends FrameLayout {
	Resources resources;
	Context context;
	
	public NewSwitch(Context mContext) {
		this(mContext, null, 0);
	}
	
	public NewSwitch(Context mContext, AttributeSet attrs) {
		this(mContext, attrs, 0);
	}
	
	public NewSwitch(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
		
		this.context = context;
		resources = this.context.getResources();
		setBackgroundResource(ThemeHelper.getBackgroundDrawableForTheme(this.context));
		// There is no previous child yet, so the first screen appears without animation.
		showPlayer();
	}
	
	// Recreate the home screen, but only if it is the one shown
	void restoreHome() {View view = getChildAt(0); if (!(view instanceof
	SettingsView)) return; removeView(view); addView(new SettingsView(context));}
	
	// Add new view with animation resembling
	// the transition from previous view
	void showView(final View view) {
		// A null view is ignored, and the first view is added without a fade.
		if (view == null) return;
		// A fade still running loses its old screen now, so the screen it brings in is child 0.
		while (getChildCount() > 1) removeViewAt(0);
		final View previous = getChildAt(0);
		addView(view); if (previous == null) return;
		// Starts invisible so the new screen does not flash at full opacity before the first
		// frame.
		view.setAlpha(0);
		
		// Fade the new view in and the previous one out
		Animation showNew = new Animation() {
			@Override protected void applyTransformation(float mul, Transformation transform) {
				previous.setAlpha(1f - mul);
				view.setAlpha(mul);
				previous.invalidate();
				view.invalidate();
			}
			
			// Only alpha changes, so layout does not need to be redone during the fade.
			@Override public boolean willChangeBounds() {return false;}
		};
		
		showNew.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
		// startAnimation only schedules the animation, so the listener set right after still
		// receives the end callback.
		startAnimation(showNew); showNew.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			
			// Here we already have a new view on the screen.
			// Try to hide previous and then delete it from hierarchy
			@Override public void onAnimationEnd(Animation animation) {
				previous.setVisibility(GONE);
				// After this the new screen becomes child 0 and getCurrentView returns it.
				removeView(previous);
			}
		});
	}
	
	// If there is a target store page - open it,
	// open a webpage otherwise
	void openMarket(String subject) {Intent intent = new Intent(Intent.ACTION_VIEW,
	Uri.parse(resources.getString(R.string.market) + subject)); intent.addFlags(
	Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
	Intent.FLAG_ACTIVITY_MULTIPLE_TASK); try {
		context.startActivity(intent);} catch (ActivityNotFoundException e) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
		resources.getString(R.string.gplay) + subject))); }}
	
	// Default results view (at the end of round)
	void showResult(Noty noty, String[] answers) {
		ResultsView result = new ResultsView(context);
		result.showResult(noty, answers); showView(result);
	}
	
	// Default quiz screen
	void showPlayer() {showView(new QuizLayout(context));}
	
	// Default home screen
	void showHome() {showView(new SettingsView(context));}
	
	// Show the results screen with the records
	void showRecords() {ResultsView view = new ResultsView(context);
		view.showRecords(); showView(view);}
	
	// Opens this app's store page
	void rateApp() {openMarket(context.getPackageName());}
	/**
	 * During a fade this is still the previous screen.
	 */
	View getCurrentView() {return getChildAt(0);}
}
