/*
 * Builds one ViewPager page per cursor row: subclasses create and fill each page view from the
 * cursor moved to that row, and the view itself is the key the pager keeps and later removes.
 * Pages exist only once swapCursor supplies a cursor, and getCount is 0 until then. Swapping calls
 * onCursorChanged for a non-null cursor and then notifyDataSetChanged, which, with POSITION_NONE,
 * makes the pager rebuild every page.
 */
package com.velbevik.view.adapter;

import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * used to simply deal with cursor to display pages data
 */
public abstract class CursorPagerAdapter extends PagerAdapter {

	private Cursor cursor;

	public CursorPagerAdapter(final Cursor cursor) {}

	public final Cursor getCursor() {
		return cursor;
	}

	public final void swapCursor(final Cursor cursor) {
		this.cursor = cursor;
		if(cursor != null) {
			onCursorChanged(cursor);
		}
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		View view = null;
		// A null cursor, or a position the cursor cannot move to, returns null and adds no page.
		if(cursor != null && cursor.moveToPosition(position)) {
			view = newView(cursor, container);
			bindView(view, cursor);
			((ViewPager) container).addView(view);
		}
		return view;
	}

	/**
	 * Every page is rebuilt from the swapped cursor on notifyDataSetChanged.
	 */
	@Override
	public int getItemPosition(final Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return view == object;
	}

	protected abstract void onCursorChanged(Cursor cursor);

	protected abstract View newView(final Cursor cursor, final ViewGroup container);

	protected abstract void bindView(View view, final Cursor cursor);

}
