package com.velbevik.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

/**
 * Holder using to display a document of type description.
 */
final class DocumentDescriptionHolder extends RecyclerView.ViewHolder {

    /**
     * The activity.
     */
    final GuideVoyageDocumentsActivity activity;

    /**
     * The description view.
     */
    public final TextView descriptionView;

    /**
     * The name view.
     */
    public final TextView nameView;

    /**
     * Constructor.
     * @param activity the activity.
     * @param itemView the view holder.
     */
    public DocumentDescriptionHolder(final GuideVoyageDocumentsActivity activity, final View itemView) {
        super(itemView);

        this.activity = activity;

        this.descriptionView = (TextView) itemView.findViewById(R.id.descriptionTV);
        this.nameView = (TextView) itemView.findViewById(R.id.nameTV);
    }
}
