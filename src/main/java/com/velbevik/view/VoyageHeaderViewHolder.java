/*
 * Header row of the voyage list: it shows a logo link when the activity has a logo, an about
 * button and a documents link, and routes clicks on them to Navigator screens. Logo visibility is
 * fixed at construction. updateVisibility, called from VoyageAdapter.bindView, refreshes the about
 * and documents views from the adapter's description flag and the activity's documents flag.
 */
package com.velbevik.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.quito.guide.R;

final class VoyageHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final VoyageAdapter adapter;
    private final TextView aboutButton;
    private final View documentsView;

    public VoyageHeaderViewHolder(VoyageAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        View logoView = itemView.findViewById(R.id.logoMtripLL);

        // A hidden logo gets no listener, so onClick never receives its id.
        if (adapter.activity.logoMissing) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setOnClickListener(this);
        }

        this.aboutButton = (TextView) itemView.findViewById(R.id.aboutYourTripBtn);
        this.aboutButton.setOnClickListener(this);

        this.documentsView = itemView.findViewById(R.id.tripDocumentsTV);
        if (adapter.activity.hasTripDocuments) {
            this.documentsView.setVisibility(View.VISIBLE);
            this.documentsView.setOnClickListener(this);
        } else {
            this.documentsView.setVisibility(View.GONE);
        }
    }

	@Override
    public final void onClick(View v) {
        // Check view id
        if (v.getId() == R.id.tripDocumentsTV) {
            Navigator.getInstance().startVoyageDocuments(this.adapter.activity);
        } else if (v.getId() == R.id.logoMtripLL) {
            Navigator.getInstance().startYourAgency(this.adapter.activity);
        } else if (v.getId() == R.id.aboutYourTripBtn) {
            // The description is fetched from the main DAO at click time, not from the cursor.
            Navigator
                    .getInstance()
                    .startAboutVoyage(this.adapter.activity, this.adapter.activity.getMainDao().getVoyageDescription(),
                            this.adapter.activity.getString(R.string.About_your_trip));
        }
    }

    public final void updateVisibility() {
        // The about button shows only when the current cursor had a non-empty description.
        this.aboutButton.setVisibility(this.adapter.hasDescription ? View.VISIBLE : View.GONE);
        this.documentsView.setVisibility(this.adapter.activity.hasTripDocuments ? View.VISIBLE : View.GONE);
    }
}
