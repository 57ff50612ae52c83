/*
 * Text view that draws three copies of a glyph by hand, the first ones in a full color and the
 * rest in a dimmed color, according to a level from 1 to 3. initView gives the view the size of
 * the three-glyph text but a transparent text color, so TextView's own drawing stays invisible and
 * onDraw paints the visible glyphs. setLevel rebuilds the two strings and reads the colors again
 * for white or dark mode. Until it runs, level is 0 and nothing is drawn.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontManager;
import com.quito.guide.R;

public class PriceIconTextView extends TextView {

    private int dollarColor;
    private int dimmedDollarColor;
    private Paint textPaint;
    private Rect textBounds = new Rect();
    private String activeText = "";
    private String inactiveText = "";
    private float level;
    private boolean whiteMode = true;

    public PriceIconTextView(final Context context) {
        super(context);

        initView();
    }

    public PriceIconTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public PriceIconTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {

        // The text sets the view's size to three glyphs of this typeface; the transparent text
        // color keeps it from showing.
        setText("jjj");
        final Typeface mtripDrawTypeFace = FontManager.getMtripTypeface(getContext());

        setTypeface(mtripDrawTypeFace);
        setBackgroundColor(Color.TRANSPARENT);
        setTextColor(Color.TRANSPARENT);
        setWillNotDraw(false);

        if (isInEditMode())
            setBackgroundColor(Color.RED);
        else {

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            textPaint.setTextSize(getTextSize());
            textPaint.setTypeface(mtripDrawTypeFace);

            // whiteMode is always true here, since setLevel runs only later; setLevel reads the
            // colors again when it changes.
            readColors();
            textPaint.setColor(dollarColor);
            textPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    @Override
    public void setBackgroundColor(final int color) {

        // Whatever color is passed in, the background is set to transparent.
        super.setBackgroundColor(Color.TRANSPARENT);

    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        if ((textPaint == null) || (activeText == null)) {
            return;
        }

        //Center text vertically.
        final int baseline = (int) (((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)));

        if (isInEditMode())
            canvas.drawText("jjj", 1, baseline, textPaint);
        else {

            //Bounds check

            if (level > 3)
                level = 3;

            // Levels above 3 were lowered to 3 just above, and the change is stored back into the
            // field; anything below 1, including the initial 0, draws nothing.
            if (level < 1)
                return;


            // Measure the active part.
            textBounds.setEmpty();
            textPaint.getTextBounds(activeText, 0, activeText.length(), textBounds);
            // measureText gives the advance width of the active part, which is where the inactive
            // part starts, so the two parts read as one row.
            final float activeWidth = textPaint.measureText(activeText);

            // Color and draw the active part.
            textPaint.setColor(dollarColor);
            canvas.drawText(activeText, 0, baseline, textPaint);

            // Color and draw the inactive part.
            textPaint.setColor(dimmedDollarColor);
            canvas.drawText(inactiveText, activeWidth, baseline, textPaint);
        }
    }

    /** The dollar colours for the current whiteMode. */
    private void readColors() {
        dollarColor = getResources().getColor(whiteMode ? R.color.pref_color_dollar_on_white_mode_draw : R.color.pref_color_dollar_on_draw);
        dimmedDollarColor = getResources().getColor(whiteMode ? R.color.pref_color_dollar_off_white_mode_draw : R.color.pref_color_dollar_off_draw);
    }

    /**
     * A number between 1 and 3 indicating the price level.
     *
     * @param level
     */
    public final void setLevel(float level, final boolean isWhiteMode) {

        whiteMode = isWhiteMode;
        readColors();
        // Invalidating before the early return makes a mode change redraw even when the level
        // stays the same.
        invalidate();

        if (this.level == level)
            return;

        this.level = level;

        //Calculate active dollars.
        activeText = "";
        inactiveText = "";
        int i = 0;
        // Counts every i below level, so a fraction rounds up: level 2 gives "jj" and "j", while
        // level 2.5 gives "jjj" and "".
        for (; (i < level) && (i < 3); i++) {
            activeText += "j";
        }

        //Now do inactive dollars.
        for (; i < 3; i++) {
            inactiveText += "j";
        }

        setText("jjj");
        invalidate();
    }

}
