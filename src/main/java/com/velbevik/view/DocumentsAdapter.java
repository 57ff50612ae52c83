/*
 * Feeds a cursor of trip documents into a RecyclerView that mixes two row kinds: description rows
 * with a name and text, and photo rows. getItemViewType reads each row's kind from cursor column
 * 1, onCreateViewHolder inflates the matching holder, and bindView fills it from fixed column
 * positions. The adapter starts without a cursor, so rows appear only after swapCursor hands one
 * in.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.data.StoragePaths;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.quito.guide.R;

/**
 * Adapter {@link GuideVoyageDocumentsActivity}.
 */
final class DocumentsAdapter extends CursorRecyclerAdapter {

    /**
     * The activity.
     */
    final GuideVoyageDocumentsActivity activity;

    /**
     * Constructor.
     * @param activity the activity.
     */
    DocumentsAdapter(final GuideVoyageDocumentsActivity activity) {
        this(activity, null);
    }

    /**
     * Constructor.
     * @param activity the activity.
     * @param cursor cursor of documents.
     */
    private DocumentsAdapter(final GuideVoyageDocumentsActivity activity, Cursor cursor) {
        super(null);

        this.activity = activity;
    }

    @Override
    public void bindView(final RecyclerView.ViewHolder genericHolder, final Cursor cursor, final int position) {
        // Uses the same column-1 lookup as getItemViewType, so the cast below matches the holder
        // that onCreateViewHolder created for this position.
        int viewType = this.getItemViewType(position);

        if (viewType == 2) {
            DocumentDescriptionHolder holder = (DocumentDescriptionHolder) genericHolder;

            if (cursor != null) {
                // Column 3 holds the description and column 2 the name; an empty or missing value
                // blanks the view so a recycled row drops the text of its previous item.
                String docDescription = cursor.getString(3);
                String docName = cursor.getString(2);

                if (!StringUtils.isEmpty(docDescription)) {
                    holder.descriptionView.setText(docDescription);

                } else {
                    holder.descriptionView.setText("");
                }

                if (!StringUtils.isEmpty(docName)) {
                    holder.nameView.setText(docName);

                } else {
                    holder.nameView.setText("");
                }
            }

        } else if (viewType == 1) {
            DocumentPhotoHolder holder = (DocumentPhotoHolder) genericHolder;

            // Photo rows read the image URL from column 4 and its name from column 5; without a
            // URL the bitmap is cleared instead of loading.
            String photoUrl = cursor.getString(4);
            String photoName = cursor.getString(5);

            if (!StringUtils.isEmpty(photoUrl)) {
                holder.activity.getUiComponent().displayWithForce(photoUrl, photoName, holder.photoView,
                        holder.activity.getApplicationContext(),
                        false, 
                        StoragePaths.getInstance(holder.activity.getApplicationContext()).getGraphicsDir(photoUrl));

            } else {
                holder.photoView.setImageBitmap(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Type 2 gets the description layout; every other type, including 1, gets the photo
        // layout, while bindView fills only types 1 and 2.
        if (viewType == 2) {
            View v = inflater.inflate(R.layout.guide_voyage_documents_description, parent, false);
            return new DocumentDescriptionHolder(this.activity, v);

        } else {
            View v = inflater.inflate(R.layout.guide_voyage_documents_photos, parent, false);
            return new DocumentPhotoHolder(this.activity, v);
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }


    @Override
    public Cursor swapCursor(final Cursor newCursor) {
        return super.swapCursor(newCursor);
    }

    @Override
    public int getItemViewType(int position) {
        Cursor item = (Cursor) this.getItem(position);

        // A position with no cursor row is treated as a description row.
        if (item == null) {
            return 2;

        } else {
            // The view type is stored in the second column.
            return item.getInt(1);
        }
    }
}
