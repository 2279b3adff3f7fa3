/*
 * Maps a theme number to drawables, colours and styles. The current theme is the "tem" preference
 * of the activity behind a context, found by unwrapping ContextThemeWrapper layers; each
 * ...ForTheme method reads it and delegates to its counterpart that takes a theme number. The
 * arrays hold four entries, so theme numbers 0 to 3 index them. Theme 0 gives white text,
 * DarkTheme and a dark dialog style; any other number gives black text, LiteTheme and a light
 * style. Some methods return resource ids, others resolved colour ints.
 */
package ru.prilevex.personal_music_quiz;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;

/** Объект для определения различных параметров для заданных констант темы. */
class ThemeHelper {

    /**
     * Every array is indexed by theme number, so all of them must keep the same four-entry order.
     */
    private static final int[] backgroundDrawables = {
            R.drawable.granit, R.drawable.mramor, R.drawable.derevo, R.drawable.izumrud
    };

    private static final int[] startDrawables = {
            R.drawable.start1, R.drawable.start2, R.drawable.start3, R.drawable.start4
    };

    private static final int[] edgeColors = {
            R.color.kray1, R.color.centr2, R.color.centr3, R.color.centr4
    };

    private static final int[] centerColors = {
            R.color.centr1, R.color.kray2, R.color.kray3, R.color.kray4
    };

    private static final int[] squareColors = {
            R.color.sqr1, R.color.sqr2, R.color.sqr3, R.color.sqr4
    };

    /**
     * Wrappers are unwrapped recursively until an Activity is reached, which yields 0 when no
     * theme is saved; any other context gives -1.
     */
    private static int getCurrentTheme(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context).getPreferences(Context.MODE_PRIVATE).getInt("tem", 0);
        } else if (context instanceof ContextThemeWrapper) {
            return getCurrentTheme(((ContextThemeWrapper) context).getBaseContext());
        }
        return -1;
    }

    static int getStartDrawable(int themeId) {
        return startDrawables[themeId];
    }

    static ColorStateList getCheckColors(Context context) {
        return buildCheckColors(context, getCurrentTheme(context));
    }

    static ColorStateList buildCheckColors(Context context, int themeId) {
        // A themeId of -1 asks for the current theme, read again from the context.
        if (themeId == -1) {
            themeId = getCurrentTheme(context);
        }
        // Unchecked states take the edge colour and checked states the centre colour; a
        // ColorStateList uses the first state set that matches.
        return new ColorStateList(
                new int[][]{{-android.R.attr.state_checked}, {android.R.attr.state_checked}},
                new int[]{
                        ContextCompat.getColor(context, edgeColors[themeId]),
                        ContextCompat.getColor(context, centerColors[themeId])
                }
        );
    }

    static int getBackgroundDrawable(int themeId) {
        return backgroundDrawables[themeId];
    }

    static ContextThemeWrapper createThemedContext(Context context) {
        return createThemedContext(context, getCurrentTheme(context));
    }

    static ContextThemeWrapper createThemedContext(Context context, int themeId) {
        // Wraps the context with the dialog style for the theme, not the activity style.
        return new ContextThemeWrapper(context, getDialogThemeStyle(context, themeId));
    }

    /**
     * Returns a colour resource id, suited to setBackgroundResource as BaseDialog uses it.
     */
    static int getSquareColor(int themeId) {
        return squareColors[themeId];
    }

    static int getStartDrawableForTheme(Context context) {
        return getStartDrawable(getCurrentTheme(context));
    }

    static int getTextColor(Context context, int themeId) {
        if (themeId == -1) {
            themeId = getCurrentTheme(context);
        }
        // Returns a resolved colour int: white for theme 0, black otherwise.
        return ContextCompat.getColor(context,
                themeId == 0
                        ? android.R.color.white
                        : android.R.color.black);
    }

    static int getThemeStyle(int themeId) {
        return themeId == 0
                ? R.style.DarkTheme
                : R.style.LiteTheme;
    }

    static int getBackgroundDrawableForTheme(Context context) {
        return getBackgroundDrawable(getCurrentTheme(context));
    }

    static int getCenterColor(Context context, int themeId) {
        // Returns a resolved colour int, unlike the resource id from getSquareColor.
        return ContextCompat.getColor(context, centerColors[themeId]);
    }

    static int getSquareColorForTheme(Context context) {
        return getSquareColor(getCurrentTheme(context));
    }

    static int[] getEdgeColors(Context context, int themeId) {
        // Both colours are resolved, edge first and centre second, the same pair buildCheckColors
        // uses.
        return new int[]{
                ContextCompat.getColor(context, edgeColors[themeId]),
                ContextCompat.getColor(context, centerColors[themeId])
        };
    }

    static int getThemeStyle(Context context) {
        return getThemeStyle(getCurrentTheme(context));
    }

    static int getDialogThemeStyle(Context context, int themeId) {
        if (themeId == -1) {
            themeId = getCurrentTheme(context);
        }
        // Material styles apply only above LOLLIPOP, so API 21 itself and older versions get Holo.
        return themeId == 0
                ? Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                ? android.R.style.Theme_Material_Dialog_NoActionBar_MinWidth
                : android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth
                : Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                ? android.R.style.Theme_Material_Light_Dialog_NoActionBar_MinWidth
                : android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth;
    }

    static int getTextColorForTheme(Context context) {
        return getTextColor(context, getCurrentTheme(context));
    }

    static int getCenterColorForTheme(Context context) {
        return getCenterColor(context, getCurrentTheme(context));
    }

    static int[] getEdgeColorsForTheme(Context context) {
        return getEdgeColors(context, getCurrentTheme(context));
    }

    /**
     * BaseDialog's constructor uses this for its dialog theme.
     */
    static int getDialogThemeStyleForTheme(Context context) {
        return getDialogThemeStyle(context, getCurrentTheme(context));
    }
}
