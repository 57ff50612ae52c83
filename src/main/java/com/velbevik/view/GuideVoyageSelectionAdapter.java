/*
 * Lists the available guides as rows with a header photo, a localized title and a toggle that adds
 * or removes the guide's file name from the activity's pending set. Rows are recycled through a
 * view holder stored in the view tag. A toggle click updates the pending set and the guide count,
 * then redraws the list so every row reapplies the limit of four guides, counting both selected
 * and pending ones.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.data.GuideStore;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.MapDescriptor;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import java.util.ArrayList;

final class GuideVoyageSelectionAdapter extends ArrayAdapter<MapDescriptor> {

	final GuideVoyageSelectionActivity activity;

	GuideVoyageSelectionAdapter(GuideVoyageSelectionActivity activity, ArrayList<MapDescriptor> items) {
		super(activity.getApplicationContext(), R.layout.guide_voyage_selection_items, items);
		this.activity = activity;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
        final GuideVoyageSelectionViewHolder holder;
        LayoutInflater inflater;
        boolean background_setting = false;
        String url;
        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.guide_voyage_selection_items, null, false);
            holder = new GuideVoyageSelectionViewHolder(activity, convertView);
            holder.checkBox.setOnClickListener(new OnClickListener() {

                @Override
                public final void onClick(View v) {
                    // Reads holder.id at click time, so on a recycled row the toggle acts on
                    // whichever guide the row currently shows.
                    if (activity.pendingIds.contains(holder.id)) {
                        activity.pendingIds.remove(holder.id);
                    } else {
                        activity.pendingIds.add(holder.id);
                    }
                    GuideVoyageSelectionActivity.updateGuideNumber(activity);
                    // A redraw is needed because every row's toggle visibility depends on the
                    // combined count.
                    notifyDataSetChanged();
                }

            });
            convertView.setTag(holder);
        } else {
            holder = (GuideVoyageSelectionViewHolder) convertView.getTag();
        }
		final MapDescriptor item = getItem(position);
        holder.id = item.fileName;
        Context ApplicationContext = activity.getApplicationContext();
        if(holder.id != null) {
         url = GuideStore.resolveImageUrl(holder.id + "_header_img" + (activity.settings.isHiRes() ? "@2x" : "") + ".jpg", "graphics", ApplicationContext);
            activity.getUiComponent().displayWithForce(holder.id + "_header_img" + (activity.settings.isHiRes() ? "@2x" : "") + ".gnp", url, holder.photoView, activity.getApplicationContext(), background_setting,
                    StoragePaths.getInstance(activity.getApplicationContext()).getPicturesDir(holder.id));
        }
		final String lang = activity.settings.locale.getLanguage();
		activity.getApplicationContext();
		String title = null;
		title = item.getTitleForLanguage(lang);

		// Falls back to the item's localized name when there is no title for the current language.
		if (StringUtils.isEmpty(title)) {
			holder.titleView.setText(getItem(position).localizedName);
		} else {
			holder.titleView.setText(title);
		}

        final boolean pending_bool = activity.pendingIds.contains(holder.id);

        // The toggle shows as checked for guides that are not in the pending set.
        holder.checkBox.setChecked(!pending_bool);

		// Example: three selected plus one pending makes four, so only rows that are already
		// pending keep a visible toggle. INVISIBLE keeps the hidden toggles' space, so the row
		// layout does not shift.
		if ((activity.selectedIds.size() + activity.pendingIds.size()) >= 4) {
			if (pending_bool) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(pending_bool ? false : true);
		}
		return convertView;
	}
}
