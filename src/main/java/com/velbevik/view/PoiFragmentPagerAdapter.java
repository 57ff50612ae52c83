/*
 * Supplies a cursor-backed pager with one PoiDetailFragment per row, created from the integer in
 * column 0 of the row the cursor is on.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.velbevik.view.adapter.CursorFragmentPagerAdapter;

final class PoiFragmentPagerAdapter extends CursorFragmentPagerAdapter
{
    public PoiFragmentPagerAdapter(FragmentManager fragmentManager, Cursor cursor)
    {
        super(fragmentManager, cursor);
    }

    @Override
    public final synchronized Fragment createFragment(Cursor cursor)
    {
        return PoiDetailFragment.newInstance(cursor.getInt(0));
    }
}
