/*
 * A themed dialog that builds its content in onCreate from a fixed layout: a row of text buttons,
 * an optional custom view, a title and a message. The constructor creates the buttons and sets up
 * the window. setCustomView, setTitle and setMessage only store their values when called before
 * show, and onCreate inserts the custom view and replays the title and message once the layout
 * exists. A button click stores that button's position in selectedIndex and dismisses the dialog.
 * selectedIndex stays -1 unless a button was clicked or setSelectedIndex was called, so callers
 * read getSelectedIndex after dismissal.
 */
package ru.prilevex.personal_music_quiz;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.collections.ArraysKt;

public class BaseDialog extends Dialog implements View.OnClickListener {

    /**
     * Cast from the constructor's context, so the dialog must be created with a Main instance or
     * the cast throws.
     */
    private final Main activity;
    private final Resources resources;
    private final TextButton[] buttons;
    private View contentView;
    private CharSequence titleText;
    private CharSequence messageText;
    private int selectedIndex;

    public BaseDialog(
            Context context,
            String... btns
    ) {
        super(context, ThemeHelper.getDialogThemeStyleForTheme(context));
        activity = (Main) context;
        resources = activity.getResources();
        buttons = new TextButton[btns.length];
        // A null label leaves a null slot instead of shifting later buttons, so a clicked index
        // equals the label's position in btns; for labels (null, "yes"), a click on "yes" gives 1.
        for (int i = 0; i < buttons.length; i++) {
            String str = btns[i];
            TextButton btn = str == null
                    ? null
                    : new TextButton(str, context);
            if (btn != null) {
                // Each button is full width, takes a fixed height from knopka2 and has weight 1.
                btn.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        resources.getDimensionPixelSize(R.dimen.knopka2), 1f
                ));
                btn.setOnClickListener(this);
            }
            buttons[i] = btn;
        }
        selectedIndex = -1;
        // This runs in the constructor, before onCreate calls setContentView, which the platform
        // requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getWindow();
        if (w != null) {
            WindowManager.LayoutParams wp = w.getAttributes();
            if (wp != null) wp.windowAnimations = R.style.Perehod;
        }
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    /**
     * The value is read only in onCreate, so it takes effect only when set before the dialog is
     * first shown.
     */
    public final void setCustomView(View v) {
        this.contentView = v;
    }

    /**
     * Аналог метода setText()
     */
    public final void setMessage(CharSequence message) {
        if (message != null) {
            // Before onCreate the fon layout is not in the view tree, so no view is made and the
            // text is only kept in messageText for onCreate to replay.
            if (findViewById(R.id.qSoob) == null) {
                LinearLayout fon = findViewById(R.id.fon);
                if (fon != null) {
                    TextView soob = new TextView(activity);
                    soob.setId(R.id.qSoob);
                    // The minimum height is 1.5 times knopka2, rounded up: 41 px gives 61.5 and so
                    // 62 px.
                    soob.setMinHeight(
                            (int) Math.ceil(
                                    1.5 * soob.getContext().getResources().getDimension(R.dimen.knopka2)
                            )
                    );
                    // The message goes to index 2 of fon. onCreate adds the custom view there
                    // first, so the message inserted later lands ahead of it.
                    fon.addView(soob, 2);
                }
            }
            TextView soob = findViewById(R.id.qSoob);
            if (soob != null) soob.setText(message);
        }
        // A null message leaves any shown text unchanged but clears the stored value.
        this.messageText = message;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public final View getCustomView() {
        return this.contentView;
    }

    @Override public void onClick(View v) {
        // contains ignores views other than the buttons, and indexOf then gives the slot position.
        if (ArraysKt.contains(buttons, v)) {
            setSelectedIndex(ArraysKt.indexOf(buttons, v));
            dismiss();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provod);
        // Null slots left by the constructor are skipped.
        for (TextButton btn : buttons) {
            if (btn != null) {
                ((LinearLayout) findViewById(R.id.qKnop)).addView(btn);
            }
        }
        findViewById(R.id.qPolos)
                .setBackgroundColor(
                        ThemeHelper.getCenterColorForTheme(activity)
                );
        LinearLayout fon = findViewById(R.id.fon);
        // The custom view is added before setMessage below, which pushes it to index 3.
        if (contentView != null) fon.addView(contentView, 2);
        fon.setBackgroundResource(ThemeHelper.getSquareColorForTheme(activity));
        // Replays the values stored by calls made before the layout existed.
        setTitle(titleText);
        setMessage(messageText);
    }

    @Override public void setTitle(CharSequence title) {
        if (title != null) {
            // The title view is created only once; later calls find it by its id and reuse it.
            if (findViewById(R.id.qZagol) == null) {
                LinearLayout shapka = findViewById(R.id.qShapka);
                if (shapka != null) {
                    TextView zagol = new TextView(activity);
                    zagol.setId(R.id.qZagol);
                    // Zero width with weight 1 makes the title take the header's remaining width.
                    zagol.setLayoutParams(new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.MATCH_PARENT, 1f
                    ));
                    zagol.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    zagol.setTypeface(null, Typeface.BOLD);
                    shapka.addView(zagol);
                }
            }
            TextView zagol = findViewById(R.id.qZagol);
            if (zagol != null) zagol.setText(title);
        }
        this.titleText = title;
    }

    public BaseDialog(Context context) {
        // A single "ok" button, so a click on it yields index 0.
        this(context, "ok");
    }
}
