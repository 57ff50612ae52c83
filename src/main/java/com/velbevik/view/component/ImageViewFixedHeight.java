/*
 * Image view that, in landscape, takes the height it is given and derives its width from the last
 * bitmap passed to setImageBitmap, keeping that bitmap's aspect ratio. In portrait it fills the
 * offered width. Without a bitmap it measures as a plain ImageView.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velbevik.util.StringUtils;

public class ImageViewFixedHeight extends ImageView {

    private Bitmap bitmap;

    public ImageViewFixedHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageViewFixedHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {

        // Only this setter records the bitmap; an image set any other way leaves the previous
        // value in place.
        bitmap = bm;

        super.setImageBitmap(bm);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        switch (StringUtils.getOrientation(getContext())) {
            //landscape
            case Configuration.ORIENTATION_LANDSCAPE: {

                if (bitmap != null) {
                    final int height = MeasureSpec.getSize(heightMeasureSpec);

                    // A 400x300 bitmap under a 600-pixel height gives 400 * 600 / 300 = 800 pixels
                    // wide; multiplying before dividing keeps the fraction of the ratio.
                    final int width = bitmap.getWidth() * height / bitmap.getHeight();

                    setMeasuredDimension(width, height);
                } else {

                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }

                break;
            }
            // default is portrait
            default: {

                // The height comes from the view's previous measurement, not from the spec.
                if (bitmap != null)
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getMeasuredHeight());
                else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }


                break;
            }
        }

    }


}
