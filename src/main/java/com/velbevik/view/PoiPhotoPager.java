/*
 * Pages through a cursor of photos one at a time. Each page shows the photo in the activity's
 * photo view with a "current/total" label, an optional caption of credits and date, and buttons
 * that depend on whether the photo belongs to a point of interest. The CursorPager superclass owns
 * the cursor, the position and the next/previous buttons. The overrides here load the photo by the
 * key in columnName and refresh the activity's views after each bind, move or refresh. All of this
 * goes through the activity's fields, so activity is set in the constructor before setPosition
 * runs.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.model.PoiUpload;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.CursorPager;
import com.quito.guide.R;

final class PoiPhotoPager extends CursorPager {

    final GuidePoiPhotoActivityNew activity; 
    
    public PoiPhotoPager(GuidePoiPhotoActivityNew activity, Cursor cursor, View nextView,
            View previousView, int startPosition, String columnName) {
        super(cursor, nextView, previousView, startPosition, columnName);
        this.activity = activity;
        // Runs after activity is assigned, since setPosition reads the activity's views and
        // database.
        setPosition(startPosition);
    }

    /**
     * Shows the one-based position over the count: position 2 of 5 rows gives "3/5". An empty
     * cursor or a position past the end clears the label.
     */
    final void updatePositionLabel() {
        int n = cursor.getCount();
        int i = getPosition() + 1;
        if (n > 0 && i <= n) {
            activity.photoCountView.setText(i + "/" + n);
        } else {
            activity.photoCountView.setText("");
        }
    }

    final void updateInfoText() {
        String credits = null, date = null;
        PoiUpload picture = activity.tripDatabase.getPicture(getCurrentKey(), -1, false);
        // The caption is hidden in fullscreen and for any photo whose poiId is above 0; photos
        // without a point, or with no record at all, reach the branch below.
        if (activity.fullscreen || (picture != null && picture.poiId > 0)) {
            activity.commentView.setVisibility(View.GONE);
        } else {
            PoiUpload photo;
            if ((photo = activity.tripDatabase.getPicture(getCurrentKey(), -1, false)) != null) {
                activity.commentView.setVisibility(View.VISIBLE);

                if (photo.legend != null && photo.legend.length() > 0)
                    credits = photo.legend;

                if (photo.getDate() != null)
                    date = StringUtils.formatDate("EEEE MMM. d H:mm",
                            photo.getDate(), activity.dateFormat, activity.getApplicationContext());
            }

            // Credits and date are joined by a blank line; with neither, the caption is hidden.
            if (credits != null && date != null) {
                activity.commentView.setText(credits + "\n\n" + date);
            } else if (credits != null) {
                activity.commentView.setText(credits);
            } else if (date != null) {
                activity.commentView.setText(date);
            } else {
                activity.commentView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void bindCursor(Cursor c, int p) {
        // Positions at or past the count are ignored, so moveToPosition always lands on a row.
        if (c == null || (c != null && c.getCount() == 0) || p < 0 || p >= c.getCount())
            return;
        // Called by the super constructor before activity is set: only the cursor and buttons are
        // bound there; the constructor's setPosition then shows the photo.
        if (activity == null) {
            super.bindCursor(c, p);
            return;
        }

        c.moveToPosition(p);
        loadPhoto(c.getString(c.getColumnIndex(columnName)));
        super.bindCursor(c, p);
        updatePositionLabel();
        updateInfoText();
    }
    
    private void loadPhoto(String key) {
        activity.getUiComponent().display(key, activity.photoView, activity.getSettingsDao(), activity.getApplicationContext(), false, false, false);

        if (activity.locateView != null) {
            activity.locateView.setVisibility(View.GONE);
        }
        
        try {
            // The info button shows only when the picture has credits.
            activity.infoView.setVisibility(StringUtils.isEmpty(activity.tripDatabase.getPictureCredits(key)) ? View.GONE : View.VISIBLE);
            // Delete and caption editing are offered only for photos with poiId 0 or less; if any
            // lookup here throws, the info button is hidden instead.
            if (activity.tripDatabase.getPicture(key, -1, false).poiId <= 0) {
                activity.deleteView.setVisibility(View.VISIBLE);
                activity.editCaptionView.setVisibility(View.VISIBLE);
            } else {
                activity.deleteView.setVisibility(View.GONE);
                activity.editCaptionView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (activity.infoView != null) {
                activity.infoView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void closeCursor() {
        // The image loader is shut down before the superclass closes the cursor.
        if(activity.uiComponent != null) {
            activity.uiComponent.shutDownLoader();
        }
        
        super.closeCursor();
    }

    @Override
    public final void setPosition(int p) {
        // A null or empty cursor leaves the position untouched.
        if (cursor == null || (cursor != null && cursor.getCount() == 0))
            return;
        cursor.moveToPosition(p);
        activity.getUiComponent().display(
                cursor.getString(cursor.getColumnIndex(columnName)), 
                activity.photoView, activity.getSettingsDao(), activity.getApplicationContext(), false, false, false);
        updatePositionLabel();
        updateInfoText();
        // The superclass is told about the position last, after the photo, label and caption for
        // it are set.
        super.setPosition(p);
    }

    @Override
    public final void refreshView()
    {
        loadCurrentPhoto();
        updatePositionLabel();
        updateInfoText();
    }
    
    private void loadCurrentPhoto()
    {
        loadPhoto(getCurrentKey());
    }
    
    @Override
    public final void refreshViewAfterMove()
    {
        loadCurrentPhoto();
        updatePositionLabel();
        updateInfoText();
    }

    @Override
    public final void setNextEnabled(View view, boolean flag) {
        // The colored label is looked up only when the button is a group; the view itself is
        // enabled or disabled either way.
        if(view instanceof ViewGroup){
            TextView tv = (TextView)view.findViewById(R.id.nextPictureIV);
            if(flag)
                tv.setTextColor(enabledColor);
            else
                tv.setTextColor(disabledColor);
        }
        view.setEnabled(flag);
    }

    @Override
    public final void setPreviousEnabled(View view, boolean flag) {
        if(view instanceof ViewGroup){
            TextView tv = (TextView)view.findViewById(R.id.previousPictureIV);
            if(flag)
                tv.setTextColor(enabledColor);
            else
                tv.setTextColor(disabledColor);
        }
        view.setEnabled(flag);
    }

}
