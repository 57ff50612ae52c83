package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.Navigator;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.AppConfig;
import com.quito.guide.R;

import java.util.List;

//Adapter used to view list of suggested tours
final class SuggestedTourAdapter extends ArrayAdapter<PointOfInterest> {

    final PoiDetailFragment owner;

    public SuggestedTourAdapter(PoiDetailFragment fragment, List<PointOfInterest> objects, Context context) {
        // The resource id is 0 because getView always inflates its own row layout.
        super(context, 0, 0, objects);
        this.owner = fragment;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the poi database ids, not positions.
        return this.getItem(position).dbId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        SuggestedTourViewHolder holder;

        // ensures that we don't do all this work every time the system calls
        // getView(). Usually, convertView is null when we need to create
        // a new row layout, but it can also be non-null when the system
        // recycles a layout that the user has scrolled out of view.
        if (convertView == null) {
            // If convertView is null, then we inflate the row from our XML layout file
            LayoutInflater vi = (LayoutInflater) parent.getContext()
                    .getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.guide_html_poi_suggested_tour_row, parent, false);

            holder = new SuggestedTourViewHolder(v);

            // Add click listener
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    String canonicalSuggestedTourBrowserName = GuideHtmlPoiSuggestedTourActivity.class.getName();

                    AppConfig.getInstance(owner.getActivity().getApplicationContext());
                    String appNameSuffix = "_" + canonicalSuggestedTourBrowserName + "_" + AppConfig.getAppName();

                    owner.settings
                            .putBoolean(
                                    "KY_HAS_VIEW_PAGER" + appNameSuffix,
                                    true);
                    // This boolean is saved under the same key as the int written just below. What
                    // a reader gets back depends on the settings store.
                    owner.settings
                            .putBoolean(
                                    "id_poi_key_of_br" + appNameSuffix,
                                    false);

                    // Store Intent parameters for next activity
                    owner.settings.putInt(
                            "id_poi_key_of_br" + appNameSuffix,
                            owner.poi.dbId);

                    owner.settings.putInt(
                            "CURRENT_POSITION_POI" + appNameSuffix,
                            holder.position);

                    Navigator.getInstance().startGuideActivityWithParent(owner.getActivity(),
                            GuideHtmlPoiSuggestedTourActivity.class, owner.getActivity().getIntent());

                }
            });

            // Tag the row view with the holder with content
            v.setTag(holder);

        } else {
            // No need to inflate any more views, just reuse the one
            // we have cached
            holder = (SuggestedTourViewHolder ) v.getTag();
        }

        PointOfInterest item = this.getItem(position);

        // store dbId in case of click event
        holder.poiId = item.dbId;
        // The click listener is attached only once, when the row is inflated. It reads the holder,
        // so position must be refreshed on every bind for recycled rows.
        holder.position = position;

        // Set content of all views in row
        holder.titleView.setText(item.title);

        String localFilename = item.iconUrl;
        ((AbstractMtripActivity) owner.getActivity()).getUiComponent().display(localFilename, holder.photoView,
                owner.getStorageDao(), owner.getActivity().getApplicationContext(), false, false, false);

        return v;
    }
}
