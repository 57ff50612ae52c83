/*
 * Feeds a RecyclerView with guides, where items flagged isDefault or isSelected become header rows
 * (type 0) and the others become guide rows (type 1001). Guide rows are bound from MapDescriptor
 * data and from shared state: the ids of active downloads, and secure settings keyed by the
 * fileName hash code. That state drives the progress, waiting and open-guide views. As a
 * StickyHeaderAdapter, it also builds floating header views and groups rows by header id (-201 or
 * -200). Positions must stay in range, since most methods dereference getItem without a null
 * check.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.MapDescriptor;
import com.velbevik.util.StringUtils;
import com.velbevik.view.adapter.base.StickyHeaderAdapter;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class PoiListAdapter extends android.support.v7.widget.RecyclerView.Adapter implements StickyHeaderAdapter {

    /**
     * The items referred to by the adapter
     */
    private final ArrayList<MapDescriptor> items;
    final GuideIAMtripActivity activity;

    /**
     * Constructs a new adapter
     *
     * @param activity the owning activity
     * @param items the model
     */
    PoiListAdapter(final GuideIAMtripActivity activity, final ArrayList<MapDescriptor> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int type) {
        // View type 0 inflates the header layout; any other type inflates a guide row.
        return type == 0 ? new HeaderViewHolder(((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_hearder, parent, false))
                : new GuideViewHolder(activity, ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.guide_in_app_items, parent, false));
    }

    @Override
    public void onBindViewHolder(final android.support.v7.widget.RecyclerView.ViewHolder holder, final int position) {
        final int type = getItemViewType(position);
        if (type == 0) {
            final HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // The header title is the item's fileName in upper case, using the default locale, and
            // is blank when empty.
            String mName = getItem(position).fileName;
            if (!StringUtils.isEmpty(mName)) {
                viewHolder.titleView.setText(mName.toUpperCase());
            } else {
                viewHolder.titleView.setText("");
            }
        } else {
            final GuideViewHolder viewHolder = (GuideViewHolder) holder;
            MapDescriptor mapDescriptor = getItem(position);
            // The hash code of fileName, or 0 without one, keys both the download ids and the
            // secure settings below.
            int code = mapDescriptor.fileName == null ? 0 : mapDescriptor.fileName.hashCode();
            viewHolder.separatorView.setVisibility(View.VISIBLE);
            // The separator is hidden on the last row and above a row whose isDefault is true; an
            // isSelected header below does not hide it.
            if (position == getItemCount() - 1) {
                viewHolder.separatorView.setVisibility(View.GONE);
            } else if (position + 1 < getItemCount() && getItem(position + 1).isDefault) {
                viewHolder.separatorView.setVisibility(View.GONE);
            }
            viewHolder.openGuideButton.setVisibility(View.GONE);
            viewHolder.waitingView.setVisibility(View.GONE);
            List<Integer> activeDownloads = DownloadManadgerCTIntentService.getActiveDownloads();
            // A guide counts as downloading when its hash plus 402 or plus 302 is active. For
            // example, code 1000 matches ids 1402 or 1302. The int addition wraps for large hash
            // codes.
            boolean isDownloading = activeDownloads.contains(code + 2 + 400) || activeDownloads.contains(code + 2 + 300);
            // Secondary progress appears only for the guide whose hash equals the stored
            // "DISPLAY_PICTURE_ON_LOW_CONNEXION" value and only while it downloads. Other
            // downloading guides show the waiting view instead.
            if (code == activity.settings.getSecureInt("DISPLAY_PICTURE_ON_LOW_CONNEXION") && isDownloading) {
                viewHolder.showSecondaryProgress();
            } else {
                viewHolder.hideSecondaryProgress();
                if (!activeDownloads.isEmpty()
                        && isDownloading) {
                    viewHolder.waitingView.setVisibility(View.VISIBLE);
                }
            }
            // This flag is cleared by OpenGuideListener on click.
            viewHolder.openGuideButton.setVisibility(activity.settings.isSecureFlag("HAS_DEFAULT_FAVORITE_" + code + "--1") ? View.VISIBLE : View.GONE);
            viewHolder.selected = mapDescriptor.freeNow;
            viewHolder.statusView.setVisibility(mapDescriptor.freeNow ? View.VISIBLE : View.GONE);
            Context applicationContext = activity.getApplicationContext();
            if (mapDescriptor.fileName != null) {
                activity.getUiComponent().displayWithForce(mapDescriptor.fileName.toLowerCase(Locale.getDefault()) + activity.thumbnailSuffix,
                        "graphics", viewHolder.photoView, applicationContext, false,
                        StoragePaths.getInstance(activity.getApplicationContext())
                                .getGraphicsDir(mapDescriptor.fileName.toLowerCase(Locale.getDefault())));
            } else {
                // Clears the image so a recycled holder does not keep the previous guide's
                // picture.
                viewHolder.photoView.setImageBitmap(null);
            }
            // poiCode and downloadKey are read by the row's click listeners, so they must be set
            // on every bind.
            viewHolder.poiCode = mapDescriptor.fileName;
            viewHolder.downloadKey = mapDescriptor.getPath();
            viewHolder.titleView.setText(mapDescriptor.getLocalizedTitle(applicationContext));
        }
    }

    /**
     * Header rows use view type 0, guide rows use 1001.
     */
    @Override
    public int getItemViewType(final int position) {
        MapDescriptor mapDescriptor = getItem(position);
        // getItem returns null out of range, which would throw here; callers must pass valid
        // positions.
        return (mapDescriptor.isDefault || mapDescriptor.isSelected) ? 0 : 1001;
    }

    /**
     * Return the item at the given index
     *
     * @param index the index for which the item is required
     * @return the item, or null if out of range
     */
    private MapDescriptor getItem(final int index) {
        // Returns null instead of throwing for a negative or too-large index or a missing list.
        return index < 0 || items == null || index >= items.size() ? null : items.get(index);
    }

    /**
     * Return the number of items in the adapter
     *
     * @return the number of items
     */
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getHeaderId(int position) {
        MapDescriptor poi = getItem(position);
        // Only isSelected matters here (-201); every other item, default or not, gets -200.
        return poi.isSelected
                ? -201
                : -200;
    }

    @Override

    public int getHeaderPosition(int position) {
        // Each position is its own header position; no section mapping is done.
        return position;
    }

    @Override
    public boolean isHeader(int position) {
        int type = getItemViewType(position);
        return type == 0;
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Sticky header views use the same layout as the inline header rows.
        return new HeaderViewHolder(((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_hearder, parent, false));
    }

    @Override
    public void bindHeaderViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int headerPosition) {
        MapDescriptor poi = getItem(headerPosition);
        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
        // Unlike onBindViewHolder, this method tolerates an out-of-range position and shows a
        // blank title.
        if (poi != null) {
            String mName = poi.fileName;
            if (!StringUtils.isEmpty(mName)) {
                viewHolder.titleView.setText(mName.toUpperCase());
            } else {
                viewHolder.titleView.setText("");
            }
        } else {
            viewHolder.titleView.setText("");
        }
    }

    @Override
    public boolean hasStickyHeaders() {
        return true;
    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    @Override
    public int getPositionInSection(final int position) {
        return position;
    }

    @Override
    public long getItemHeaderId(int index) {
        MapDescriptor poi = getItem(index);
        // Selected items, and items that are available and not default, get -201; all others get
        // -200. For example, an available non-default guide gets -201, while an unselected default
        // entry gets -200.
        return poi.isSelected || (!poi.isDefault && poi.available)
                ? -201
                : -200;
    }

}
