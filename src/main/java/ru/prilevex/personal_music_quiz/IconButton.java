/*
 * An abstract square image button whose content description and drawable are both looked up by one
 * resource name, either given or taken from the view's id. Padding comes from bpad, and the size
 * is fixed to knopka2 once the button is attached.
 */
package ru.prilevex.personal_music_quiz;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

abstract class IconButton extends android.support.v7.widget.AppCompatImageButton {

    private Resources resources;
    private String resourceName;

    public IconButton(Context context) {
        this(null, context, null, R.style.Knopka);
    }

    public IconButton(Context context, AttributeSet attrs) {
        this(null, context, attrs, R.style.Knopka);
    }

    public IconButton(String resourceName, Context context) {
        this(resourceName, context, null, R.style.Knopka);
    }

    public IconButton(String resourceName, Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resources = context.getResources();
        // With no name, the view's id entry name is used, so the view needs an id. A missing
        // string or drawable of that name makes the lookup throw.
        this.resourceName = resourceName != null ? resourceName : resources.getResourceEntryName(getId());
        setContentDescription(resources.getString(resources.getIdentifier(this.resourceName, "string", context.getPackageName())));
        setImageDrawable(resources.getDrawable(resources.getIdentifier(this.resourceName, "drawable", context.getPackageName())));
        int pad = Math.round(resources.getDimension(R.dimen.bpad));
        setPadding(pad, pad, pad, pad);
    }

    protected String getResourceName() {
        return resourceName;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int size = resources.getDimensionPixelSize(R.dimen.knopka2);
        // The size is set on attach because the parent supplies the layout params when it adds the
        // view.
        getLayoutParams().height= size;
        getLayoutParams().width = size;
    }
}
