/*
 * Button that takes its text from a string resource and narrows that text sideways until it fits
 * the button's width. The resource is named by the id argument or, if that is null, by the view's
 * own resource entry name. The width fit runs again on each size change, text change and text-size
 * change.
 */
package ru.prilevex.personal_music_quiz;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

@SuppressWarnings("WeakerAccess")
class TextButton extends android.support.v7.widget.AppCompatButton {

    /**
     * Kept from construction for the height and text lookups after attach.
     */
    private Resources resources;

    @SuppressWarnings("UnusedDeclaration")
    public TextButton(Context context) {
        // The one- and two-argument forms pass R.style.Knopka as the third argument.
        this(null, context, null, R.style.Knopka);
    }

    @SuppressWarnings("UnusedDeclaration")
    public TextButton(Context context, AttributeSet attrs) {
        this(null, context, attrs, R.style.Knopka);
    }

    @SuppressWarnings("UnusedDeclaration")
    public TextButton(Context context, AttributeSet attrs, int defStyle) {
        this(null, context, attrs, defStyle);
    }

    @SuppressWarnings("UnusedDeclaration")
    public TextButton(String id, Context context) {
        this(id, context, null, R.style.Knopka);
    }

    public TextButton(String id, Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        resources = context.getResources();
        // The id argument names a string resource; when it is null the view's own resource entry
        // name is used, and a view created without an XML id keeps no text.
        if (id != null || getId() != NO_ID) {
            int resId = resources.getIdentifier(id == null ? resources.getResourceEntryName(getId()) : id, "string", context.getPackageName());
            setText(resources.getString(resId));
        }
        setBackgroundResource(ThemeHelper.getStartDrawableForTheme(context));
        setSingleLine(true);
        setTextColor(ContextCompat.getColor(context, android.R.color.black));
    }

    /**
     * Resets the scale first so the text is measured at full width, then shrinks it to the
     * available width: 200 px of room for a 250 px text gives 0.8. With empty text the ratio is
     * infinite and the scale stays at 1.
     */
    private void fitTextWidth(int width, CharSequence text) {
        setTextScaleX(1f);
        float downScale = (width - getTotalPaddingLeft() - getTotalPaddingRight()) / getPaint().measureText((String) text);
        if (downScale < 1f) {
            setTextScaleX(downScale);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fixes the height to the knopka2 dimension each time the button is attached.
        getLayoutParams().height = resources.getDimensionPixelSize(R.dimen.knopka2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitTextWidth(w, getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitTextWidth(getWidth(), text);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        fitTextWidth(getWidth(), getText());
    }
}
