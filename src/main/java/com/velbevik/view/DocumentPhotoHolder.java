/*
 * Binds a document row that shows a photo, keeping the owning documents activity and the image
 * view. The constructor sizes the photo and its container to one third of the stored screen
 * height. It also installs a listener whose callback swaps the photo for the default destination
 * background.
 */
package com.velbevik.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.Cancellable;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.quito.guide.R;

/**
 * Holder using to display a document of type photo.
 */
final class DocumentPhotoHolder extends RecyclerView.ViewHolder {

    /**
     * The activity.
     */
    final GuideVoyageDocumentsActivity activity;

    public final ImageViewWithCallBack photoView;

    /**
     * Constructor.
     * @param activity the activity.
     * @param itemView the view holder.
     */
    public DocumentPhotoHolder(GuideVoyageDocumentsActivity activity, View itemView) {
        super(itemView);

        this.activity = activity;

        this.photoView = (ImageViewWithCallBack) itemView.findViewById(R.id.photoIV);

        AppPreferences appPrefs = AppPreferences.getInstance(itemView.getContext());
        // Integer division of the stored screen height, so a height of 1920 gives 640 pixels; the
        // same value becomes the container's minimum height below.
        int minimumHeight = appPrefs.screenHeight / 3;
        // The view's own params object is edited in place, so no setLayoutParams call follows.
        ViewGroup.LayoutParams params = this.photoView.getLayoutParams();
        params.height = minimumHeight;

        this.photoView.setListener(new Cancellable() {

            @Override
            public void cancel() {
            }

            /**
             * Shows the default destination background instead of the photo.
             */
            @Override
            public boolean isDone() {
                photoView.setImageBitmap(null);
                photoView.setVisibility(View.VISIBLE);
                photoView.setBackgroundResource(R.drawable.default_destination_bkg);
                return false;
            }
        });

        final View infoRL = itemView.findViewById(R.id.photoLL);
        infoRL.setMinimumHeight(minimumHeight);
    }
}
