/*
 * Holds the views of a plain photo row in the trip journal and sizes the photo from the stored
 * screen size: with a screen height of 1920, the image may grow to 640 pixels but its layout
 * height is set to 480.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.util.AppPreferences;
import com.velbevik.view.BaseViewHolder;
import com.quito.guide.R;

final class PhotoViewHolder extends BaseViewHolder {
    final ImageView photoView;
    public final TextView dateView;
    final View shareButton;
    final View deleteButton;
    public int position;
    /**
     * Set by bindView and handed to the settings by the share button.
     */
    public String imagePath;
    int viewId;

    public PhotoViewHolder(final View view) {
        this.photoView = (ImageView) view.findViewById(R.id.photoIV);
        this.photoView.setMaxHeight(AppPreferences.getInstance(view.getContext()).screenHeight / 3);
        this.photoView.setMaxWidth(AppPreferences.getInstance(view.getContext()).screenWidth);
        this.shareButton = view.findViewById(R.id.shareBtn);
        this.photoView.getLayoutParams().height = AppPreferences.getInstance(view.getContext()).screenHeight / 4;
        this.dateView = (TextView) view.findViewById(R.id.dateTV);
        this.deleteButton = view.findViewById(R.id.deleteBtn);
    }
}
