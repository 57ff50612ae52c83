/*
 * Image view that paints a faint, centered text label under its image and can clip the image to a
 * rounded rectangle. Every constructor calls initialize to set up the paints and sizes, and
 * subclasses may override it. onDraw picks the label from the flags and draws it, then clips and
 * lets ImageView draw the image on top.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.velbevik.util.FontManager;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

@SuppressWarnings("SuspiciousNameCombination")

public class PositionImageView extends ImageView {

    final RectF clipRect = new RectF();
    /**
     * Drawn when neither showExclamation nor showComma is set; the exclamation label takes
     * precedence over the comma.
     */
    public String defaultText = "\u1003";
    public boolean showComma;
    public boolean showExclamation;
    public boolean showText = true;
    public boolean enabledFlag = true;
    protected Paint textPaint;
    Path clipPath = new Path();
    public boolean clipRounded;
    private int smallSize;
    private int largeSize;
    private int textSize;
    private float inset;
    private float cornerRadius;
    private Paint boldPaint;
    private int labelColor;
    private int badgeOffset;


    public PositionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public PositionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PositionImageView(Context context) {
        super(context);
        initialize();
    }

    /**
     * Initializes the paints, sizes and label color.
     */
    protected void initialize() {

        cornerRadius = 10;
        // Half of the 10-pixel corner radius, so the clip rectangle sits 5 pixels in from each
        // edge.
        inset = cornerRadius / 2f;

        // In edit mode the label color is -1, which is opaque white as an ARGB value.
        if (isInEditMode())
            labelColor = -1;
        else
            labelColor = getResources().getColor(R.color.TGLightGreyColor);


        boldPaint = new Paint();
        boldPaint.setTypeface(Typeface.DEFAULT_BOLD);

        boldPaint.setAntiAlias(true);

        // Default size.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        largeSize = StringUtils.dpToPx(65, dm);
        textSize = StringUtils.dpToPx(50, dm);
        smallSize = StringUtils.dpToPx(48, dm);
        boldPaint.setFakeBoldText(true);

        // Define text paint
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        if (!isInEditMode()) {
            setTextTypeface(FontManager.getMtripSubjectsTypeface(getContext()));
        }
    }

    /**
     * Sets the typeface used for the label text.
     *
     * @param typeface the typeface to use
     */
    public final void setTextTypeface(Typeface typeface) {
        // Needs textPaint, so it works only after initialize has run.
        textPaint.setTypeface(typeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        try {
            if (showText) {
                if (showExclamation)
                    drawLabel(canvas, "!");
                else if (showComma)
                    drawLabel(canvas, ",");
                else
                    drawLabel(canvas, defaultText);
            }

            // The clip is set after the label has been drawn, so it limits only the image drawn by
            // super.onDraw.
            if (clipRounded) {
                // The path is reused on every draw; rewind empties it while keeping its storage.
                clipPath.rewind();

                final int width = getWidth();
                final int height = getHeight();

                clipRect.left = inset;
                clipRect.top = inset;
                // For a 100x80 view the rectangle runs from (5, 5) to (95, 75), with 10-pixel
                // rounded corners.
                clipRect.right = width - inset;
                clipRect.bottom = height - inset;

                clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
                canvas.clipPath(clipPath);
            }

            super.onDraw(canvas);

        } catch (final Exception e) {
        }
    }


    /**
     * Draws the given text centered and faded in the label color.
     */
    private void drawLabel(Canvas canvas, final String text) {
        if (!com.velbevik.util.StringUtils.isEmpty(text)) {
            final float w = textPaint.measureText(text);

            // getWidth() / 2 is integer division: a width of 101 and a text width of 40 give 50 -
            // 20 = 30.
            float x = getWidth() / 2 - w / 2;

            final int h = getHeight();

            // ascent is negative, so a height of 100 with ascent -40 and descent 10 gives a
            // baseline of 50 + 15 = 65, which centers the glyphs vertically.
            float y = h / 2 - (textPaint.descent() + textPaint.ascent()) / 2;

            textPaint.setColor(labelColor);
            // Set after setColor, because setColor also replaces the alpha; 50 out of 255 keeps
            // the label faint.
            textPaint.setAlpha(50);


            //Ensure visibility
            if (x < 0)
                x = 0;

            if (y > h)
                y = h;

            canvas.drawText(text, x, y, textPaint);
        }
    }

    /**
     * @param badgeOffset The badgeOffset to set
     */
    public final void setBadgeOffset(int badgeOffset) {
        this.badgeOffset = badgeOffset;
    }
}
