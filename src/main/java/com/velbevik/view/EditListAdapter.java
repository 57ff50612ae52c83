/*
 * Binds the editable guide list, recycling each row's views through an EditViewHolder stored as
 * the view tag. Click listeners are attached only when a row is first inflated; they read
 * holder.code at click time, and getView rewrites that field on every bind, so a reused row
 * follows its new item. selectedCode and selectionActive form a selection state shared with
 * SelectClickListener. The guide whose fileName equals selectedCode, ignoring case, shows its
 * remove mark. When selection is active, that guide alone also shows the clear (delete) button.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.data.StoragePaths;
import com.velbevik.model.MapDescriptor;
import com.velbevik.view.component.RemoveButtonTextView;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.Locale;

final class EditListAdapter extends ArrayAdapter<MapDescriptor> {
    final GuideIAMtripEditActivity activity;
    /**
     * Set and cleared by SelectClickListener together with selectedCode; getView shows a clear
     * button only while this is true.
     */
    boolean selectionActive;
    /**
     * fileName of the selected guide, or null when nothing is selected; it is compared ignoring
     * case.
     */
    String selectedCode;

    EditListAdapter(final GuideIAMtripEditActivity activity, final ArrayList<MapDescriptor> items) {
        // The superclass gets the application context, while row inflation below uses the
        // activity's own inflater service.
        super(activity.getApplicationContext(), R.layout.guide_in_app_items_edit, items);
        this.activity = activity;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View localView = convertView;
        EditViewHolder editViewHolder;
        if (localView == null) {
            localView =
                    ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.guide_in_app_items_edit, parent, false);
            // Listeners are created once per inflated view; a recycled view keeps them, and they
            // see new data through the holder.
            editViewHolder = new EditViewHolder(this.activity, localView);
            localView.setTag(editViewHolder);
            editViewHolder.clearButton.
                    setOnClickListener(new DeleteClickListener(this, editViewHolder));
            SelectClickListener clickListener = new SelectClickListener(this, editViewHolder);
            editViewHolder.removeContainer.setOnClickListener(clickListener);
            editViewHolder.removeButton.setOnClickListener(clickListener);
        } else {
            editViewHolder = (EditViewHolder) localView.getTag();
        }
        final MapDescriptor item = getItem(position);
        if (item == null) {
            // A null item still returns the view, but hidden, so the list keeps its slot count.
            localView.setVisibility(View.GONE);
        } else {
            localView.setVisibility(View.VISIBLE);
            RemoveButtonTextView removeButton = editViewHolder.removeButton;
            removeButton.setVisibility(View.VISIBLE);
            // The remove mark follows selectedCode alone, unlike the clear button below, which
            // also needs selectionActive.
            removeButton.setAdded(selectedCode != null
                    && selectedCode.equalsIgnoreCase(item.fileName));
            editViewHolder.selected = item.freeNow;
            final Context applicationContext = this.activity.getApplicationContext();
            if (item.fileName != null) {
                // The picture name is the lower-cased fileName plus the activity's
                // thumbnailSuffix, looked up under "pictures" in that guide's graphics directory.
                // For example, "Rome" becomes "rome" followed by the suffix.
                activity.getUiComponent().displayWithForce(item.fileName.toLowerCase(Locale.getDefault()) + activity.thumbnailSuffix,
                        "pictures", editViewHolder.photoView, applicationContext, false,
                        StoragePaths.getInstance(applicationContext)
                                .getGraphicsDir(item.fileName.toLowerCase(Locale.getDefault())));
            }
            // Must be updated on every bind, because both click listeners read it when tapped.
            editViewHolder.code = item.fileName;
            editViewHolder.titleView.setText(item.getLocalizedTitle(applicationContext));
            if (selectionActive
                    && this.selectedCode != null
                    && this.selectedCode.equalsIgnoreCase(item.fileName)) {
                editViewHolder.clearButton.setVisibility(View.VISIBLE);
            } else {
                editViewHolder.clearButton.setVisibility(View.GONE);
            }
        }
        return localView;
    }
}
