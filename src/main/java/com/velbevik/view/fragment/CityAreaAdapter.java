/*
 * Turns FilterListItem rows into views for EditNameFragment's list using one recycled row layout.
 * Each row shows the item's subtitle in a bold or regular typeface and a checked toggle only when
 * the item is visible. It reads the fragment's textColor when a row is first inflated and the
 * fragment's activity for typefaces, so the fragment must be attached while rows are built.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velbevik.util.FontManager;
import com.quito.guide.R;

import java.util.List;

public final class CityAreaAdapter extends ArrayAdapter<FilterListItem>
{
    final EditNameFragment fragment;

    /**
     * Resource id 0 is passed because getView below builds every row itself and never uses
     * ArrayAdapter's own view creation.
     */
    public CityAreaAdapter(final EditNameFragment fragment, final List objects, final Context context)
    {
        super(context, 0, 0, objects);
        this.fragment = fragment;
    }

    /**
     * Every row is clickable, including rows whose toggle is hidden.
     */
    @Override
    public final boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public final boolean isEnabled(final int position)
    {
        return true;
    }

    /**
     * ListView passes this value as targetId to EditNameFragment.onItemClick, which compares it
     * against its two special ids; a missing item yields 0.
     */
    @Override
    public final long getItemId(final int position)
    {
        final FilterListItem item = getItem(position);
        return item != null ? item.count : 0;
    }

    /**
     * There is a single row type, so any recycled view has this layout and its tag can be cast to
     * CheckableItemViewHolder.
     */
    @Override
    public final int getItemViewType(final int position)
    {
        return 0;
    }

    @Override
    public final int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public final View getView(final int position, View view, final ViewGroup parent)
    {
        final CheckableItemViewHolder tag;
        if (view == null)
        {
            final LayoutInflater inflater = (LayoutInflater) parent.getContext().getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_view_v3_item_checked_only, parent, false);
            tag = new CheckableItemViewHolder(view);
            // The color is set only when a row is inflated; recycled rows keep it because
            // textColor is the same for the whole fragment.
            tag.label.setTextColor(fragment.textColor);

            view.setTag(tag);
        }
        else
        {
            tag = (CheckableItemViewHolder) view.getTag();
        }
        final FilterListItem item = getItem(position);

        // Bold items use getKsbTypeface and others use getKsrTypeface.
        tag.label.setTypeface(item.bold ? FontManager.getKsbTypeface(fragment.getActivity().getApplicationContext()) : FontManager
                .getKsrTypeface(fragment.getActivity().getApplicationContext()));
        tag.label.setText(item.subtitle);

        tag.checkBox.setChecked(item.visible);
        // INVISIBLE keeps the toggle's space, so labels stay aligned whether or not the toggle
        // shows.
        tag.checkBox.setVisibility(item.visible ? View.VISIBLE : View.INVISIBLE);

        return view;
    }
}
