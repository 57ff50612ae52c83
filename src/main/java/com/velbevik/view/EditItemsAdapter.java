package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.Navigator;
import com.velbevik.data.GuideStore;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.MapDescriptor;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.RemoveButtonTextView;
import com.quito.guide.R;

import java.util.ArrayList;

/**
 * ListView's Adapter used to manage list of guides to edit.
 */
final class EditItemsAdapter extends ArrayAdapter<MapDescriptor> {

    /**
     * Activity: {@link GuideVoyageEditActivity}.
     */
    final GuideVoyageEditActivity activity;

    /**
     * Whether a guide is selected for deletion.
     */
    boolean selectionActive;

    /**
     * Selected guide id, or {@code null} if no guides are selected.
     */
    String selectedId;

    /**
     * Whether high density images ("@2x") are used.
     */
    private final boolean highDensity;

    /**
     * Constructor.
     * @param activity {@link GuideVoyageEditActivity} activity.
     * @param descriptors list of guides to display in the "Edit Mode" screen..
     */
    EditItemsAdapter(final GuideVoyageEditActivity activity, final ArrayList<MapDescriptor> descriptors) {
        super(activity.getApplicationContext(), R.layout.guide_in_app_items_edit, descriptors);

        this.activity = activity;
        this.highDensity = this.activity.settings.isHiRes();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final GuideVoyageEditViewHolder holder;
        View view = convertView;

        // Manage view recycling.
        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.guide_in_app_items_edit, parent, false);
            // Listeners are attached once per new view. Because they read holder.poiId when
            // clicked, they always act on the guide bound most recently.
            holder = new GuideVoyageEditViewHolder(this.activity, view);
            view.setTag(holder);


            // Clic to delete a guide.
            holder.clearButton.setOnClickListener(new View.OnClickListener() {

                @SuppressWarnings("synthetic-access")
                @Override
                public void onClick(View v) {                    
                    Context appContext = EditItemsAdapter.this.activity.getApplicationContext();
                    
                    String appPack = AppConfig.getInstance(appContext).buildAppPackage(appContext, holder.poiId);
                    // Guides that show accommodation ask for confirmation (dialog tag 955) before
                    // deletion, because the same code may not download them again. Other guides
                    // are deleted at once.
                    if (AppPreferences.showsAccommodation(appPack, appContext)) {                                                
                        Navigator.getInstance().showDialogWithTag(
                                EditItemsAdapter.this.activity.getSupportFragmentManager(),
                                EditItemsAdapter.this.activity.getString(R.string.YES), 
                                EditItemsAdapter.this.activity.getString(R.string.Cancel), 
                                EditItemsAdapter.this.activity.getString(
                                        R.string.This_guide_may_not_be_downloaded_again_using_the_same_code___Are_you_sure_you_want_to_delete_it__),
                                        955, holder.poiId);
                    } else {
                        EditItemsAdapter.this.activity.removeVoyage(holder.poiId);                        
                    }
                }
            });

            // Start deletion mode: show/hide "delete" bnner.
            View.OnClickListener showDeleterListener = new View.OnClickListener() {

                @SuppressWarnings("synthetic-access")
                @Override
                public void onClick(final View v) {

                    // Tapping toggles selection: the first tap selects this guide, a second tap on
                    // it clears the selection, and a tap on another guide moves the selection.
                    if (EditItemsAdapter.this.selectedId == null) {
                        // If no guides are selected, start multi-selection mode.
                        EditItemsAdapter.this.selectionActive = true;

                        // Set the current guide as selected.
                        EditItemsAdapter.this.selectedId = holder.poiId;
                        holder.clearButton.setVisibility(View.VISIBLE);

                    } else if (EditItemsAdapter.this.selectedId.equalsIgnoreCase(holder.poiId)) {
                        // If the current guide is selected, disable deletion mode.
                        EditItemsAdapter.this.selectionActive = false;
                        EditItemsAdapter.this.selectedId = null;

                    } else {
                        // By default we unselect the last element and select current guide.
                        EditItemsAdapter.this.selectionActive = true;

                        // Set the current guide as selected.
                        EditItemsAdapter.this.selectedId = holder.poiId;
                        holder.clearButton.setVisibility(View.VISIBLE);
                    }

                    // Invalidate ListView to refresh the rows.
                    EditItemsAdapter.this.activity.itemsList.invalidateViews();
                }
            };

            holder.removeContainer.setOnClickListener(showDeleterListener);
            holder.removeButton.setOnClickListener(showDeleterListener);


        } else {
            holder = (GuideVoyageEditViewHolder) view.getTag();
        }

        // Fill view with descriptor data.
        MapDescriptor desc = this.getItem(position);

        if (desc == null) {
            // A null item hides the row, but the recycled view keeps its old contents.
            view.setVisibility(View.GONE);

        } else {
            view.setVisibility(View.VISIBLE);

            // Display the "delete" banner if needed.
            String key = desc.fileName;
            RemoveButtonTextView removeButton = holder.removeButton;
            removeButton.setVisibility(View.VISIBLE);

            // Update banner icons for the current guide.
            boolean gridAdded = (this.selectedId == null)?false:this.selectedId.equalsIgnoreCase(key);
            removeButton.setAdded(gridAdded);

            // Put the photo in the cache
            Context appContext = this.activity.getApplicationContext();
            if (key != null) {
                String graphicName =  key+ "_header_img" + ((this.highDensity)?"@2x":"") + ".jpg";
                String graphicUrl = GuideStore.resolveImageUrl(graphicName, "graphics", appContext);

                // As in VoyageHolder, the URL uses the ".jpg" name and the cache uses the ".gnp"
                // name.
                graphicName =  key+ "_header_img" + ((this.highDensity)?"@2x":"") + ".gnp";
                this.activity.getUiComponent().displayWithForce(graphicName, graphicUrl, holder.photoView, 
                        this.activity.getApplicationContext(),
                        false, 
                        StoragePaths.getInstance(appContext).getGraphicsDir(key));

            }

            // poiId is updated on every bind because the click listeners read it.
            holder.poiId = desc.fileName;
            // Guide title.
            holder.titleView.setText(desc.localizedName);

            // Clic area to delete a guide, only in for the selected guide.
            if (this.selectionActive && this.selectedId != null &&
                    desc.fileName != null && desc.fileName.equalsIgnoreCase(this.selectedId)) {
                holder.clearButton.setVisibility(View.VISIBLE);

            } else {
                holder.clearButton.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
