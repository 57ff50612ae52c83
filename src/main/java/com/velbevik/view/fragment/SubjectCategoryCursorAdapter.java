/*
 * Turns a cursor of category rows into a plain one-line list of category names. newView inflates
 * each row and stores a SubjectCategoryViewHolder as its tag. bindView reads the name at the
 * stored column index and writes it into that holder's label. changeCursor and swapCursor both
 * refresh that index before the base class takes the new cursor, so the index and the cursor being
 * bound always match.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quito.guide.R;

/**
 * Shows category names from a cursor. The column index is looked up again each time the cursor is
 * replaced, so it always matches the current cursor.
 */
final class SubjectCategoryCursorAdapter extends ResourceCursorAdapter {
	final EditNameDialogFragment fragment;
	private int nameColumn;

	SubjectCategoryCursorAdapter(EditNameDialogFragment fragment) {
		this(fragment, null);
	}

	private SubjectCategoryCursorAdapter(EditNameDialogFragment fragment,
			Cursor cursor) {
		// Starts with no cursor, so no rows show until changeCursor or swapCursor supplies one.
		// The fragment must already be attached to an activity here.
		super(fragment.getActivity().getApplicationContext(),
				R.layout.list_view_v3_item_navigation_no_icon, null, 0);
		this.fragment = fragment;
		// With a null cursor this does nothing, so nameColumn stays 0 until a real cursor arrives.
		resolveColumns(null);
	}

	private void resolveColumns(Cursor cursor) {
		if (cursor != null) {
			// getColumnIndex returns -1 when the column is absent, and bindView would then fail on
			// getString.
			nameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
		}
	}

	@Override
	public final View newView(final Context target, final Cursor cursor,
			final ViewGroup parent) {
		// The inflater comes from the context the base class passes in, which is the application
		// context given to super.
		final LayoutInflater inflater = (LayoutInflater) target
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(
				R.layout.list_view_v3_item_navigation_no_icon, parent, false);
		// The holder is kept in the view's tag so bindView, which also gets recycled views, can
		// get the label back without a lookup.
		view.setTag(new SubjectCategoryViewHolder(view));
		return view;
	}

	@Override
	public final void bindView(final View view, final Context target,
			final Cursor cursor) {
		// Every row view comes from newView, so this tag is always a SubjectCategoryViewHolder.
		final SubjectCategoryViewHolder tag = (SubjectCategoryViewHolder) view.getTag();
		tag.label.setText(cursor.getString(nameColumn));
	}

	@Override
	public final void changeCursor(final Cursor cursor) {
		// The index is resolved before super takes the cursor, so rows bound afterwards read the
		// new cursor's column.
		resolveColumns(cursor);
		super.changeCursor(cursor);
	}

	@Override
	public final Cursor swapCursor(final Cursor cursor) {
		resolveColumns(cursor);
		// Unlike changeCursor, swapCursor returns the previous cursor still open, so closing it is
		// left to the caller.
		return super.swapCursor(cursor);
	}

}
