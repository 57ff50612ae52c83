/*
 * Supplies the more panel's rows from a list of entities. Each entity's type code serves as its
 * stable id and also picks one of three row layouts. getItemId feeds getItemViewType, which sends
 * type -107 to a weather row, -106 to an update row and everything else to a plain menu row;
 * onCreateViewHolder and onBindViewHolder follow that choice. Menu and update rows get a
 * MenuItemViewHolder, which handles taps through the fragment and this adapter. The weather row
 * gets a WeatherHolder whose content comes from a WeatherFragment. The sticky-header methods
 * report that no row is a header.
 */
package com.velbevik.view.fragment;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.model.Entity;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.adapter.base.StickyHeaderAdapter;
import com.quito.guide.R;

import java.util.ArrayList;

final class MorePanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter {

    /**
     * Read by the holders to reach the activity, the DAO and the fragment's helpers.
     */
    final MorePanelFragment fragment;

    /**
     * This list is shared, not copied, so changes made to its entities by holders show on the next
     * bind.
     */
    private final ArrayList<Entity> items;



    @Override
    public long getItemId(final int position) {
        final Entity item = getItem(position);

        // A position outside the list yields NO_ID (-1), which matches neither -107 nor -106, so
        // getItemViewType treats it as a plain row.
        return (item != null) ? item.type : RecyclerView.NO_ID;
    }



    MorePanelAdapter(final MorePanelFragment fragment, final ArrayList<Entity> items) {
        super();

        this.fragment = fragment;
        this.items = items;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final RecyclerView.ViewHolder viewHolder;
        final View view;
        final FragmentTransaction transaction;

        // Each time a weather holder is created, a new WeatherFragment is committed into the
        // container of the inflated weather layout.
        if (viewType == 2) {
            view = (LayoutInflater.from(fragment.getActivity())).inflate(R.layout.more_panel_list_item_weather, parent, false);

            transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container_weather, new WeatherFragment());
            transaction.commit();
            viewHolder = new WeatherHolder(this, view);
        } else if (viewType == 1) {
            // The update row uses a layout with the share text view; it is filled on bind with the
            // last-update text.
            viewHolder = new MenuItemViewHolder(this, (LayoutInflater.from(fragment.getActivity())).inflate(R.layout.more_panel_list_item_update, parent, false));
        } else {
            viewHolder = new MenuItemViewHolder(this, (LayoutInflater.from(fragment.getActivity())).inflate(R.layout.more_panel_list_item, parent, false));
        }

        return viewHolder;
    }



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        // The view type is recomputed from the entity's type, so the cast below matches what
        // onCreateViewHolder built.
        final int viewType = getItemViewType(pos);

        // the weather row is filled by its own fragment
        if (viewType != 2) {
            final MenuItemViewHolder holder2 = (MenuItemViewHolder) holder;

            if (viewType == 1) {
                // Only the update row (type -106) shows the last-update text.
                holder2.shareView.setText(MtripUtils.getLastUpdateText(fragment.getPrimaryDao()));
            }

            final Entity entity = getItem(pos);
            final TextView titleView = holder2.titleView;
            final String drawable = entity.description;

            // The entity's description is used as the icon text. An empty or null value clears the
            // icon, so a recycled holder does not keep the previous row's icon.
            if (!TextUtils.isEmpty(drawable)) {
                holder2.iconView.setText(drawable.trim());
            } else {
                holder2.iconView.setText("");
            }

            titleView.setText(entity.name);
        }
    }



    @Override
    public int getItemViewType(final int position) {
        final long item = getItemId(position);
        int type;

        // For example, an entity of type -106 gets view type 1 and the update layout, and type 5
        // gets view type 0.
        if (item == -107L) {
            type = 2;
        } else if (item == -106L) {
            type = 1;
        } else {
            type = 0;
        }

        return type;
    }



    @Override
    public long getHeaderId(final int position) {
        // No position has a header id, and isHeader is always false.
        return RecyclerView.NO_ID;
    }



    @Override
    public int getHeaderPosition(final int position) {
        return position;
    }



    Entity getItem(final int position) {
        // A negative position such as RecyclerView.NO_POSITION, an index past the end, or a null
        // list all give null.
        return (position >= 0 && items != null && position < items.size()) ? items.get(position) : null;
    }



    @Override
    public boolean isHeader(final int position) {
        // The menu has no header rows.
        return false;
    }

    public boolean isItemEnabled(final int position) {
        // Only plain menu rows count as enabled; the weather and update rows do not.
        return (getItemViewType(position) == 0);
    }



    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return (items != null) ? items.size() : 0;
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
    public long getItemHeaderId(final int position) {
        return RecyclerView.NO_ID;
    }



    @Override
    public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent) {
        // Not used.
        return null;
    }



    @Override
    public void bindHeaderViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Not used.
    }
}
