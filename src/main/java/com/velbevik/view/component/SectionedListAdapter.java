/*
 * Flattens titled adapters into one position space. Each section takes one header position
 * followed by its adapter's getCount() rows, and getItem, getItemViewType and getView walk the
 * sections from the first one to find where a position falls. One observer, registered on every
 * section, forwards changes and invalidations to this adapter's own observers, so the list
 * refreshes when any section changes. View type 0 is for headers, and each section gets its own
 * range of types after it. release unregisters that observer and empties the adapter.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.quito.guide.R;

import java.util.ArrayList;

/**
 * ListView adapter made of titled sections: each section is a header row with its title followed
 * by the rows of the section's own adapter.
 */
public final class SectionedListAdapter extends BaseAdapter {

    /**
     * Section view types are shifted past this value in getItemViewType, so they never collide
     * with it.
     */
    private static final int TYPE_HEADER = 0;

    private final LayoutInflater inflater;

    private final ArrayList<String> titles = new ArrayList<String>();

    private final ArrayList<Adapter> sections = new ArrayList<Adapter>();

    /**
     * Shared by all sections. It relays their notifications so that the list watches a single
     * adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public SectionedListAdapter(final Context context) {
        super();
        inflater = LayoutInflater.from(context);
    }

    public void addSection(final String title, final Adapter adapter) {
        titles.add(title);
        sections.add(adapter);
        // From now on the section's changes reach this adapter; release undoes this.
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /**
     * Detaches the sections and closes the cursors of cursor-backed sections.
     */
    public void release() {
        for (final Adapter adapter : sections) {
            adapter.unregisterDataSetObserver(observer);
            // changeCursor closes the cursor it replaces. Both the framework and support
            // CursorAdapter classes are checked because they share no common type.
            if (adapter instanceof CursorAdapter) {
                ((CursorAdapter) adapter).changeCursor(null);
            } else if (adapter instanceof android.support.v4.widget.CursorAdapter) {
                ((android.support.v4.widget.CursorAdapter) adapter).changeCursor(null);
            }
        }
        titles.clear();
        sections.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int total = 0;
        for (final Adapter adapter : sections) {
            // The +1 counts the header row, so an empty section still shows its title. For
            // example, sections of 3 and 0 rows give 4 + 1 = 5.
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public Object getItem(final int position) {
        int start = 0;
        for (int s = 0; s < sections.size(); s++) {
            final Adapter adapter = sections.get(s);
            final int size = adapter.getCount() + 1;
            // With sections of 2 and 3 rows: 0 is title 0, 1–2 are rows of section 0, 3 is title
            // 1, and 4–6 are rows of section 1. Position 5 maps to row 5 - 3 - 1 = 1.
            if (position == start) {
                return titles.get(s);
            }
            if (position < start + size) {
                return adapter.getItem(position - start - 1);
            }
            start += size;
        }
        // A position past the last section has no item.
        return null;
    }

    @Override
    public long getItemId(final int position) {
        // Ids are just positions, so they change whenever a section grows or shrinks.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The 1 stands for the shared header type.
        int total = 1;
        for (final Adapter adapter : sections) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(final int position) {
        int start = 0;
        int typeOffset = 1;
        for (final Adapter adapter : sections) {
            final int size = adapter.getCount() + 1;
            if (position == start) {
                return TYPE_HEADER;
            }
            if (position < start + size) {
                final int type = adapter.getItemViewType(position - start - 1);
                // Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unshifted. Other types
                // are offset by the header type plus the type counts of earlier sections: if the
                // first section has 2 types, type 0 of the second becomes 1 + 2 + 0 = 3.
                return type < 0 ? type : typeOffset + type;
            }
            start += size;
            typeOffset += adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Header rows cannot be clicked or selected.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        int start = 0;
        for (int s = 0; s < sections.size(); s++) {
            final Adapter adapter = sections.get(s);
            final int size = adapter.getCount() + 1;
            if (position == start) {
                // ListView recycles views by type, so a convertView here was made as a header row.
                final View header = convertView != null ? convertView
                        : inflater.inflate(R.layout.trip_activity_header_row, parent, false);
                ((TextView) header.findViewById(R.id.separatorLL)).setText(titles.get(s));
                return header;
            }
            if (position < start + size) {
                // The position is converted to the section's own index, and the section may reuse
                // a convertView of its own shifted type.
                return adapter.getView(position - start - 1, convertView, parent);
            }
            start += size;
        }
        // A position past the last section gets no view.
        return null;
    }
}
