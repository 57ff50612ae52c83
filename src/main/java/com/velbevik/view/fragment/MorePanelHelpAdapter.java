/*
 * Adapts a list of help entities to a ListView, showing only each entity's name in a
 * navigation-style row. Rows are recycled through a HelpItemHolder kept in the view's tag.
 */
package com.velbevik.view.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.model.Entity;
import com.quito.guide.R;

import java.util.ArrayList;

final class MorePanelHelpAdapter extends ArrayAdapter<Entity> {
    final MorePanelHelpFragment fragment;



    public MorePanelHelpAdapter(final MorePanelHelpFragment fragment, final ArrayList<Entity> objects) {
        // getView below inflates its own layout, so this resource is not what the rows show.
        super(fragment.getActivity().getApplicationContext(), R.layout.more_panel_list_item, objects);
        this.fragment = fragment;
    }



    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }



    @Override
    public long getItemId(final int position) {
        // As in MorePanelAdapter, the entity's type code serves as the row id.
        return getItem(position).type;
    }



    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        HelpItemHolder mHolder = null;

        // A new view is inflated and gets its holder stored as the tag; a recycled view reuses
        // that holder, so the tag must always be a HelpItemHolder.
        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            view = inflater.inflate(R.layout.list_view_v3_item_navigation_no_icon, parent, false);

            mHolder = new HelpItemHolder(view);
            view.setTag(mHolder);
        } else {
            mHolder = (HelpItemHolder) view.getTag();
        }

        final Entity entity = getItem(position);

        mHolder.title.setText(entity.name);

        return view;
    }
}
