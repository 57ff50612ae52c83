package com.velbevik.view.component.StickyListHeaders;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import com.velbevik.view.adapter.base.StickyHeaderAdapter;

/**
 * RecyclerView adapter over a Cursor whose rows are grouped in sections: while headers are
 * enabled, a header row is put before each run of rows that share a header id
 * ({@link #getHeaderId(Cursor)}). Adapter positions count the header rows; data positions are
 * cursor positions. Header rows have view type {@link #VIEW_TYPE_HEADER}, data rows
 * {@link #VIEW_TYPE_ITEM}.
 */
public abstract class StickyCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements StickyHeaderAdapter<VH> {

    public static final int VIEW_TYPE_HEADER = 0;

    /**
     * The two values must differ; onCreateItemHolder always receives VIEW_TYPE_ITEM.
     */
    public static final int VIEW_TYPE_ITEM = 1001;

    private final int spanCount;

    private Cursor cursor;

    /**
     * False while the cursor is null or invalidated; getCount then reports 0 rows.
     */
    private boolean dataValid;

    private boolean headersEnabled;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A change in the cursor's content rebuilds the sections from its new rows.
            dataValid = true;
            refresh();
        }

        @Override
        public void onInvalidated() {
            // An invalidated cursor leaves the adapter empty until onChanged fires or a new cursor
            // is swapped in.
            dataValid = false;
            buildSections();
            notifyDataSetChanged();
        }
    };

    /** Per adapter position: the cursor position (for a header row, that of its first data row). */
    private int[] dataPositions = new int[0];

    /** Per adapter position: the adapter position of the header of its section, -1 without one. */
    private int[] headerPositions = new int[0];

    /** Per adapter position: the header id of its section. */
    private long[] headerIds = new long[0];

    /** Per adapter position: whether the row is a header. */
    private boolean[] headerRows = new boolean[0];

    private boolean hasHeaders;

    public StickyCursorAdapter(final Cursor cursor) {
        this(cursor, 1);
    }

    public StickyCursorAdapter(final Cursor cursor, final int spanCount) {
        // A span count below 1 is raised to 1.
        this.spanCount = Math.max(1, spanCount);
        this.cursor = cursor;
        this.dataValid = cursor != null;
        if (cursor != null) {
            cursor.registerDataSetObserver(observer);
        }
        // Sections are built now, so the counts are right before the first layout.
        buildSections();
    }

    /**
     * Id of the section of the row the cursor is on; rows next to each other with the same id share
     * one header.
     */
    protected abstract long getHeaderId(Cursor cursor);

    /**
     * Creates the holder of a data row.
     */
    public abstract VH onCreateItemHolder(ViewGroup parent, int viewType);

    /**
     * Binds a data row; the cursor is on the row's data position.
     */
    public abstract void onBindViewHolder(VH holder, Cursor cursor, int position);

    @Override
    public VH onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Every type other than the header type goes to the subclass.
        return viewType == VIEW_TYPE_HEADER ? createViewHolder(parent) : onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        final boolean header = isHeader(position);
        final ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Set on every bind, so a holder last used as a header loses full span when it is bound as
        // a data row.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            // headers take the whole width of a grid
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(header);
        }
        if (header) {
            bindHeaderViewHolder(holder, position);
        } else if (getItem(position) != null) {
            onBindViewHolder(holder, cursor, position);
        }
    }

    @Override
    public int getItemCount() {
        // Counts header rows as well as data rows.
        return dataPositions.length;
    }

    @Override
    public int getItemViewType(final int position) {
        return isHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    /**
     * Number of data rows (headers not counted).
     */
    public final int getCount() {
        return dataValid && cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
    }

    public final Cursor getCursor() {
        return cursor;
    }

    /**
     * The cursor moved to the data row of an adapter position (for a header, to the first row of
     * its section), or null when there is no such row.
     */
    public final Object getItem(final int position) {
        final int dataPosition = getDataPosition(position);
        if (dataPosition < 0 || !dataValid || cursor == null || cursor.isClosed() || !cursor.moveToPosition(dataPosition)) {
            return null;
        }
        return cursor;
    }

    /**
     * The cursor position of an adapter position, -1 when out of range.
     */
    public final int getDataPosition(final int position) {
        return position >= 0 && position < dataPositions.length ? dataPositions[position] : -1;
    }

    /**
     * Swaps in a new cursor and returns the old one, which is not closed (null when the same
     * cursor is given again).
     */
    public Cursor swapCursor(final Cursor newCursor) {
        // Giving the same cursor again changes nothing, and null is returned so the caller closes
        // nothing.
        if (newCursor == cursor) {
            return null;
        }
        final Cursor oldCursor = cursor;
        if (oldCursor != null) {
            // Unregistered so the old cursor's changes stop rebuilding this adapter; the caller
            // owns and closes it.
            oldCursor.unregisterDataSetObserver(observer);
        }
        cursor = newCursor;
        dataValid = newCursor != null;
        if (newCursor != null) {
            newCursor.registerDataSetObserver(observer);
        }
        refresh();
        return oldCursor;
    }

    /**
     * Shows or hides the section headers.
     */
    public final void setHeadersEnabled(final boolean enabled) {
        if (headersEnabled != enabled) {
            headersEnabled = enabled;
            refresh();
        }
    }

    /**
     * Rebuilds the sections from the cursor and redraws every row.
     */
    public final void refresh() {
        buildSections();
        notifyDataSetChanged();
    }

    private void buildSections() {
        final int count = getCount();
        // In the worst case every row starts its own section, needing one header plus the row, so
        // 2×count slots. Rows with ids A, A, B use 5 slots: header A, 0, 1, header B, 2.
        final int[] data = new int[count * 2];
        final int[] headers = new int[count * 2];
        final long[] ids = new long[count * 2];
        final boolean[] isHeader = new boolean[count * 2];
        int size = 0;
        int headerPosition = -1;
        // Compared only once headerPosition >= 0, so this start value never suppresses the first
        // header.
        long headerId = 0;
        // The cursor's position is saved and restored, so rebuilding does not move it under a
        // caller.
        final int savedPosition = count > 0 ? cursor.getPosition() : -1;
        for (int i = 0; i < count; i++) {
            // With headers disabled the cursor is not moved, and every row keeps header position
            // -1.
            if (headersEnabled && cursor.moveToPosition(i)) {
                final long id = getHeaderId(cursor);
                if (headerPosition < 0 || id != headerId) {
                    headerId = id;
                    headerPosition = size;
                    // A header takes the data position of its section's first row, so getItem on a
                    // header returns that row.
                    data[size] = i;
                    headers[size] = size;
                    ids[size] = id;
                    isHeader[size] = true;
                    size++;
                }
            }
            // If moveToPosition fails, the row still gets a slot under the previous section's
            // header.
            data[size] = i;
            headers[size] = headerPosition;
            ids[size] = headerId;
            isHeader[size] = false;
            size++;
        }
        if (count > 0) {
            cursor.moveToPosition(savedPosition);
        }
        dataPositions = copyOf(data, size);
        headerPositions = copyOf(headers, size);
        headerIds = new long[size];
        System.arraycopy(ids, 0, headerIds, 0, size);
        headerRows = new boolean[size];
        System.arraycopy(isHeader, 0, headerRows, 0, size);
        // True only if at least one header was added.
        hasHeaders = headerPosition >= 0;
    }

    private static int[] copyOf(final int[] values, final int size) {
        final int[] copy = new int[size];
        System.arraycopy(values, 0, copy, 0, size);
        return copy;
    }

    // StickyHeaderAdapter ------------------------------------------------------------------------

    @Override
    public long getHeaderId(final int position) {
        // Rows with no header, such as all rows while headers are disabled, report NO_ID.
        return position >= 0 && position < headerIds.length && headerPositions[position] >= 0
                ? headerIds[position] : RecyclerView.NO_ID;
    }

    @Override
    public long getItemHeaderId(final int position) {
        return getHeaderId(position);
    }

    @Override
    public int getHeaderPosition(final int position) {
        return position >= 0 && position < headerPositions.length ? headerPositions[position] : -1;
    }

    @Override
    public boolean hasStickyHeaders() {
        // Needs both conditions, and an empty cursor never has headers.
        return headersEnabled && hasHeaders;
    }

    @Override
    public boolean isHeader(final int position) {
        return position >= 0 && position < headerRows.length && headerRows[position];
    }

    @Override
    public int getPositionInSection(final int position) {
        final int headerPosition = getHeaderPosition(position);
        // With a header at 4, row 6 is at 1 in its section and the header itself at -1. Without a
        // header the adapter position is returned unchanged.
        return headerPosition >= 0 ? position - headerPosition - 1 : position;
    }

    @Override
    public int getSpanCount() {
        return spanCount;
    }
}
