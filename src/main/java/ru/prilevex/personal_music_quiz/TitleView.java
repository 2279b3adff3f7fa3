/*
 * Draws its text upper-cased along a half-ellipse arc, filled with a tiled wood bitmap and
 * outlined in the theme text color. The text is stretched horizontally to span the inner width. A
 * size change rebuilds the arc and refits the scale; a text change stores the upper-cased copy and
 * refits.
 */
package ru.prilevex.personal_music_quiz;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

class TitleView extends AppCompatTextView {
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG), strokePaint =
	new Paint(Paint.ANTI_ALIAS_FLAG); private Path arcPath = new Path();
	private String text; private RectF arcBounds = new RectF();
	private int arcHeight = 0;
	
	public TitleView(Context context) {this(context, null, 0);}
	public TitleView(Context context, AttributeSet attrs) {this(context, attrs, 0);}
	public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(getTextSize());
		textPaint.setTextScaleX(1f);
		
		// Copied before the color and shader are set, so the outline shares typeface, alignment
		// and size but not the wood texture.
		strokePaint.set (textPaint);
		textPaint.setColor(getCurrentTextColor());
		strokePaint.setColor(ThemeHelper.getTextColorForTheme(context));
		
		textPaint.setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(),
		R.drawable.wood), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		strokePaint.setStyle(Paint.Style.STROKE); strokePaint.setStrokeWidth(5f);
		// The arc is raised by one line spacing, rounded up, so the glyphs above it have room at
		// the top.
		textPaint.measureText((String) getText()); arcHeight = (int) Math.ceil(
				textPaint.  getFontSpacing());
	}
	
	// Stretch the text to the inner width; paints are still null
	// while the superclass constructor sets the text
	private void fitText() {if (textPaint == null) return;
		// The scale is reset to 1 before measuring, so mul is inner width over unscaled text
		// width; for example, 600 / 400 gives 1.5. The outline gets the same scale so it matches
		// the fill.
		textPaint.setTextScaleX(1f); float mul =
				(getWidth() - getPaddingRight() - getPaddingLeft())
						/ textPaint.measureText(text); textPaint.setTextScaleX(mul);
		strokePaint.setTextScaleX(mul);
	}
	
	// Draw the textured text along the arc, then its outline
	@Override protected void onDraw(Canvas canvas) {
		// The fill is drawn first so the outline lies on top of it.
		canvas.drawTextOnPath(text, arcPath,
		0f, 0f, textPaint); canvas.drawTextOnPath(text,
		arcPath, 0f, 0f,  strokePaint); // draw twice
	}
	
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		arcBounds.set(0, 0, w, arcHeight * 2);
		// Starting at −180 with a positive sweep traces the top half of the ellipse from left to
		// right, so the text reads left to right. The offset moves the apex down to arcHeight and
		// the ends to 2 × arcHeight.
		arcPath.reset(); arcPath.addArc(arcBounds, -180, 180);
		arcPath.offset(0, arcHeight); fitText();
	}
	
	@Override protected void onTextChanged(CharSequence text, int start, int length, int after) {
		super.onTextChanged(text, start, length, after);
		
		this.text = ((String) text).toUpperCase();
		fitText();
	}
}
