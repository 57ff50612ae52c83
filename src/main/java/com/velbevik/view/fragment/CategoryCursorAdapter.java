/*
 * Binds category rows from a cursor into a list, showing the localized "All" row in a bold layout
 * and other rows in the plain one. The cursor normally comes from CategoryCursorLoader through the
 * owning fragment. changeCursor and swapCursor refresh the cached name column before handing the
 * cursor to the superclass, and both getItemViewType and bindView read names through that index.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quito.guide.R;

final class CategoryCursorAdapter extends ResourceCursorAdapter {
	/**
	 * Index of ZCATEGORY_ZNAME in the current cursor; only refreshed for non-null cursors, so it
	 * keeps its last value after the cursor is cleared.
	 */
	private int nameColumn;
	final CategoryFilterFragment fragment;
		
	CategoryCursorAdapter(final CategoryFilterFragment fragment) {
		this(fragment, null);
	}
	
    /**
     * Starts with no cursor; rows appear once the fragment swaps in a loaded one.
     */
    private CategoryCursorAdapter(final CategoryFilterFragment f, final Cursor cursor) {
        super(f.getActivity().getApplicationContext(), R.layout.list_view_v3_item_navigation_no_icon, null, 0);
        this.fragment = f;
        updateColumnIndex(null);
	}
	
	private void updateColumnIndex(final Cursor cursor) {
		if (cursor != null) {
			nameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
		}
	}
	
	@Override
    public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Type 0 (the "All" row) gets the bold layout; e.g. a cursor at position 0 holding the
        // "All" row inflates the bold variant.
        View v = vi.inflate(getItemViewType(cursor.getPosition()) == 0 ? R.layout.list_view_v3_item_navigation_no_icon_bold:R.layout.list_view_v3_item_navigation_no_icon, 
        		parent, false);
        v.setTag(new CategoryViewHolder(v));
        return v;
    }

	@Override
	public final int getItemViewType(final int position) {
		// getItem moves the shared cursor to this position before the name is read.
		final Cursor cursor = (Cursor) getItem(position);   
		final String name = cursor.getString(nameColumn);
		// Matches case-insensitively against the localized All string.
		return fragment.getString(R.string.All).equalsIgnoreCase(name) ? 0:1;
	}
	
	@Override
	public final int getViewTypeCount() {
		// Matches the two values getItemViewType returns, so bold and plain rows are recycled
		// separately.
		return 2;
	}

	@Override
	public final void bindView(final View view, final Context context, final Cursor cursor) {
		((CategoryViewHolder) view.getTag()).titleView.setText(cursor.getString(nameColumn));;
	}
	
	@Override
	public final void changeCursor(final Cursor cursor) {
		// The index is updated before the superclass notifies the list, so rebinding reads the new
		// cursor's column.
		updateColumnIndex(cursor);
		super.changeCursor(cursor);
	}

	@Override
	public final Cursor swapCursor(final Cursor cursor) {
		updateColumnIndex(cursor);
		return super.swapCursor(cursor);
	}
	
}
