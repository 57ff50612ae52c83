package com.velbevik.view.adapter;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Pager with one fragment per cursor row; the subclass makes the fragment of the row the cursor is
 * on. The pages currently instantiated can be looked up with {@link #getFragmentAt(int)}.
 */
public abstract class CursorFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private Cursor cursor;

    /**
     * Maps each position to its page while that page is instantiated; instantiateItem and
     * destroyItem keep it in step.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public CursorFragmentPagerAdapter(final FragmentManager fragmentManager, final Cursor cursor) {
        super(fragmentManager);
        this.cursor = cursor;
    }

    /**
     * Makes the page of the row the cursor is on.
     */
    public abstract Fragment createFragment(Cursor cursor);

    public final Cursor getCursor() {
        return cursor;
    }

    @Override
    public Fragment getItem(final int position) {
        // Gives a null page when the cursor is missing or closed, or when the position is past its
        // end.
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) {
            return null;
        }
        // createFragment must read the row now, because the cursor is moved again for other
        // positions.
        return createFragment(cursor);
    }

    @Override
    public int getCount() {
        // Returns 0 after close(), so the pager then shows no pages.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The superclass can return an existing fragment instead of a new one from getItem; either
        // way it is recorded.
        final Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            fragments.put(position, (Fragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // Removed before the superclass destroys it, so getFragmentAt does not hand out a page
        // being torn down.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The live page at a position, null when that page is not instantiated.
     */
    public final Fragment getFragmentAt(final int position) {
        return fragments.get(position);
    }

    /**
     * Closes the cursor; the pager then has no pages.
     */
    public final void close() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Set to null even when the cursor was already closed, so a second close() is harmless.
        cursor = null;
        fragments.clear();
    }
}
