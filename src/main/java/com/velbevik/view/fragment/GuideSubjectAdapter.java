/*
 * Cursor adapter for the guide screen's subject list, fed by the MatrixCursor from
 * GuideSubjectsLoader. resolveColumns caches the column indexes in fields whenever changeCursor or
 * swapCursor receives a cursor. newView and bindView both call getItemViewType, which picks the
 * regular, booking or upgrade layout from the subject id column. bindView copies the label,
 * subject id and category count into the SubjectViewHolder stored as the view's tag, and the click
 * listener set once in newView reads those fields when the row is tapped.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.FontManager;
import com.quito.guide.R;

/**
 * Shows subject rows in three layouts chosen by subject id. Clicks forward the values cached in
 * the holder to GuideActivityFragment.onItemClick.
 */
final class GuideSubjectAdapter extends ResourceCursorAdapter {

	/**
	 * Column indexes, valid only for the cursor last passed to resolveColumns; getColumnIndex
	 * gives -1 for a column the cursor lacks.
	 */
	private int idColumn;
	private int categoryColumn;
	private int subjectColumn;
	private int backgroundColumn;
	private int subjectIdColumn;
	private int iconColorColumn;
	private int symbolColumn;
	private int typeColumn;
	/**
	 * Fixed icon background for booking rows, read once from resources in the constructor.
	 */
	private int bookingColor;

	final GuideActivityFragment fragment;
	/**
	 * Fixed icon background for upgrade rows, read once from resources in the constructor.
	 */
	private int upgradeColor;

	GuideSubjectAdapter(GuideActivityFragment f) {
		this(f, null);
	}

	private GuideSubjectAdapter(GuideActivityFragment f, Cursor cursor) {
		// The layout given to super is never used, because newView inflates by view type.
		super(f.getActivity().getApplicationContext(),
				R.layout.guide_activity_row, null, 0);
		fragment = f;
		// With a null cursor the indexes stay 0 until changeCursor or swapCursor resolves them.
		resolveColumns(null);
		bookingColor = f.getResources().getColor(R.color.TGBookingButtonColor);
		upgradeColor = f.getResources().getColor(R.color.upgradeColor);
	}

	/**
	 * A null cursor leaves every index as it was, so swapping in null keeps the previous indexes.
	 */
	private void resolveColumns(final Cursor cursor) {
		if (cursor != null) {
			idColumn = cursor.getColumnIndex("_id");
			subjectColumn = cursor.getColumnIndex("SUBJECT_1");
			backgroundColumn = cursor
					.getColumnIndex("subject_bkg_1");
			subjectIdColumn = cursor
					.getColumnIndex("SUBJECT_ID_MTRIP_1");
			iconColorColumn = cursor
					.getColumnIndex("SUBJECT_ICON_COLOR1");
			symbolColumn = cursor.getColumnIndex("SUBJECT_SYMBOLE");
			typeColumn = cursor.getColumnIndex("SUBJECT_TYPE");
			categoryColumn = cursor
					.getColumnIndex("ARTICLE_CATGORY_MTRIP");
		}
	}

	@Override
	public final View newView(final Context target, final Cursor cursor,
			final ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) target
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The type comes from the same method bindView uses, so a recycled view always has the
		// layout its type expects.
		final int viewType = getItemViewType(cursor.getPosition());
		View view = null;

		if (viewType == 1) {
			// Inflated with no parent, so the row root's layout params are not applied.
			view = inflater.inflate(R.layout.guide_activity_book_row, null,
					false);
		} else if (viewType == 2) {
			view = inflater.inflate(R.layout.guide_activity_upgrade_row, null,
					false);
		} else {
			view = inflater
					.inflate(R.layout.guide_activity_row, null, false);
		}

		// One holder per inflated view; bindView refills it each time the view is reused for
		// another row.
		final SubjectViewHolder holder = new SubjectViewHolder(view);
		if (view != null) {
			// The holder is read at click time, so the click reports the row last bound into this
			// view.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View clicked) {
					GuideActivityFragment.openSubject(fragment, holder.tag,
							holder.subjectBtn.getText().toString(),
							holder.label, holder.count);
				}
			});
		}

		view.setTag(holder);
		return view;
	}

	// 0 = regular subject, 1 = booking row, 2 = upgrade row
	@Override
	public final int getItemViewType(final int position) {
		// Any failure, such as no cursor or an unresolved column, falls back to type 0, the
		// regular row.
		int result = 0;
		try {
			Cursor cursor = (Cursor) getItem(position);
			// For example, subject id 900008 gives type 1, 900009 gives type 2, and any other id
			// gives type 0.
			int itemTag = cursor.getInt(subjectIdColumn);
			if (itemTag == 900008) {
				result = 1;
			} else if (itemTag == 900009) {
				result = 2;
			}

		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public final int getViewTypeCount() {
		// Must exceed the highest value getItemViewType returns, which is 2; a larger type would
		// break view recycling.
		return 3;
	}



	@Override
	public final void bindView(final View view, final Context target,
			final Cursor cursor) {
		final int viewType = getItemViewType(cursor.getPosition());
		final SubjectViewHolder tag = (SubjectViewHolder) view.getTag();
		// The type column becomes the holder's label, which the click listener passes on as the
		// label argument.
		final String categoryName = cursor.getString(typeColumn);
		tag.label = categoryName;
		tag.tag = cursor.getInt(subjectIdColumn);
		// The count is read as an int from the ARTICLE_CATGORY_MTRIP column and forwarded on
		// click.
		tag.count = cursor.getInt(categoryColumn);
		if (viewType == 1) {
			tag.iconView.setBackgroundColor(bookingColor);
		} else if (viewType == 2) {
			tag.iconView.setBackgroundColor(upgradeColor);
		} else {
			// Regular rows take their colour from the cursor as a packed int. Booking and upgrade
			// rows use fixed colours.
			tag.iconView.setBackgroundColor(cursor.getInt(backgroundColumn));
		}
		tag.iconView.setText(cursor.getString(symbolColumn));
		// The listed ids use the general icon font and all others the subject font. The symbol
		// text is drawn in whichever font is chosen.
		switch (tag.tag) {
		case 900000:
		case 900003:
		case 900006:
		case 900007:
		case 900008:
		case 900009:
		case 900010:
			tag.iconView.setTypeface(FontManager.getMtripTypeface(target));
			break;
		default:
			tag.iconView.setTypeface(FontManager
					.getMtripSubjectsTypeface(target));
		}
		// Unlike the background, the text colour is a packed int from the cursor for every row
		// type, booking and upgrade rows included.
		tag.iconView.setTextColor(cursor.getInt(iconColorColumn));
		tag.subjectBtn.setText(cursor.getString(subjectColumn));
		// The separator is hidden only on the last row: with 5 rows, position 4 hides it.
		tag.separator
				.setVisibility(cursor.getPosition() == cursor.getCount() - 1 ? View.GONE
						: View.VISIBLE);
	}

	@Override
	public final void changeCursor(final Cursor cursor) {
		// Resolved before super takes the cursor, so bindView reads the new cursor's indexes.
		resolveColumns(cursor);
		super.changeCursor(cursor);
	}

	/**
	 * Resolves the indexes just as changeCursor does, but returns the previous cursor to the
	 * caller without closing it, as the support library's swapCursor does.
	 */
	@Override
	public final Cursor swapCursor(final Cursor cursor) {
		resolveColumns(cursor);
		return super.swapCursor(cursor);
	}

}
