package ru.prilevex.personal_music_quiz;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.Surface;
import android.view.View;

import com.google.android.gms.ads.MobileAds;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Main extends AppCompatActivity {
	static {AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);}
	
	List<String> artists; // Artist names, indexed by QueueItem.index
	NewSwitch switcher; // Holds the screen currently shown
	
	// Tracks paired with their files, saved by saveTracks()
	List<QueueItem> tracks;
	
	SharedPreferences preferences;
	boolean landscape;
	static Resources resources; // Resources of the activity
	
	/**
	 * Before API 24 only the single locale field exists; from 24 on, the first entry of the locale
	 * list is used. Needs resources, which onCreate sets.
	 */
	static Locale getCurrentLocale() {return Build.VERSION.SDK_INT < 24 ?
	resources.getConfiguration().locale : resources.getConfiguration().getLocales().get(0);} // Api >23
	
	int getIntSetting(String name) { // Read preferences from settings
		int id = resources.getIdentifier(name, "integer", getPackageName());
		
		// If nothing is stored, fall back to the integer resource
		// of the same name, or 0 when there is none
		return preferences.getInt(name, id != 0 ? resources.getInteger(id) : 0);
	}
	
	// If unlocked, the sensor chooses the orientation freely;
	// otherwise the screen keeps its current orientation.
	void lockOrientation(boolean unlock) {
		int orientation;
		// This local shadows the landscape field, so locking never updates the field.
		boolean landscape = resources.getConfiguration().orientation ==
			Configuration.ORIENTATION_LANDSCAPE;
		int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
		
		if (unlock) orientation =
		ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
		else switch (displayRotation) {
			case Surface.ROTATION_0: orientation =
				landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; break;
			
			case Surface.ROTATION_90: setRequestedOrientation(landscape ?
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			return;
			
			case Surface.ROTATION_180: setRequestedOrientation(landscape ?
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE :
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			return;
			
			case Surface.ROTATION_270: setRequestedOrientation(landscape ?
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE :
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return;
			
			// An unknown rotation leaves the requested orientation unchanged.
			default: return;
		}
		
		setRequestedOrientation(orientation);
	}
	
	// Shows the home screen
	void showHome() {switcher.showView(new SettingsView(this));}
	
	// Shows the list of artist names
	void showNames() {ResultsView view = new ResultsView(this);
		view.showList(artists); switcher.showView(view);}
	
	// Prepares and saves to settings a set of (track + file) pairs
	@SuppressLint("ApplySharedPref") void saveTracks() {
		Set<String> melodies = new HashSet<>();
		// Each entry is "name¤path". The set drops pairs that repeat exactly. An item index
		// outside artists throws.
		for (QueueItem item: tracks) melodies.add(String.format("%s¤%s",
		artists.get(item.index), item.file.getPath()));
		
		// commit() writes synchronously, which is why the lint warning is suppressed; the set is
		// stored before this returns.
		preferences.edit().putStringSet("mel", melodies).commit();
	}
	
	// Back leaves the app only from the quiz screen at stage 0;
	// otherwise it returns to the quiz screen
	@Override public void onBackPressed() {
		// switcher stays null until setContentView in onCreate has run.
		if (switcher != null) {
			View view = switcher.getCurrentView();
			
			if (!(view instanceof QuizLayout) ||
			((QuizLayout) view).stage != 0) {
				switcher.showPlayer(); return;
			}
		}
		
		super.onBackPressed();
	}
	
	// Pass the new orientation on to the quiz screen
	@Override public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		
		landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (switcher != null) {View view = switcher.getCurrentView();
			if (view instanceof QuizLayout) ((QuizLayout) view).applyOrientation(landscape);
		}
	}
	
	// Request every declared permission that is not granted yet
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first, because the static helpers and getIntSetting read this field.
		resources = getResources();
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		
		// Must precede setContentView so the inflated views, including NewSwitch, are created
		// under the chosen theme.
		setTheme(ThemeHelper.getThemeStyle(this));
		preferences = getPreferences(MODE_PRIVATE);
		
		String permissions[] = null;
		try {
			permissions = getPackageManager().getPackageInfo(getPackageName(),
			PackageManager.GET_PERMISSIONS).requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {}
		
		// A single missing permission makes the whole declared list be requested at once, with
		// request code 1. The break keeps it to one request.
		if (permissions != null) for (String permission: permissions)
			if (ActivityCompat.checkSelfPermission(this, permission) !=
			PackageManager.PERMISSION_GRANTED) {ActivityCompat.requestPermissions(this, permissions, 1); break;}
		
		// The NewSwitch constructor already shows the quiz screen, so a screen exists from here
		// on.
		setContentView(R.layout.activity); switcher = findViewById(R.id.perek);
	}
	
	// Let the quiz screen know the app goes to the background
	@Override protected void onPause() {
		// switcher is set in onCreate, which always runs before onPause.
		View view = switcher.getCurrentView();
		if (view instanceof QuizLayout) ((QuizLayout) view).pausePlayback();
		
		super.onPause();
	}
	
	@Override protected void onResume() {
		super.onResume();
		View view = switcher.getCurrentView();
		if (view instanceof QuizLayout) ((QuizLayout) view).resumePlayback();
	}
	
	// Gets called after onResume and as soon as window focus
	// changes, so no rotation will be missed
	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Passes the current configuration so the landscape field and the quiz layout are
		// refreshed even when no configuration change was delivered.
		onConfigurationChanged(resources.getConfiguration());
	}
}
