// Stand-in for EnhancedListView (de.timroes.android.listview.OnDismissCallback, the library's
// EnhancedListView.OnDismissCallback, app variant): told of a row swiped away, with the row's view
// and position; returns the Undoable of the dismissal, or null when it cannot be undone.
package de.timroes.android.listview;

import android.view.View;

public interface OnDismissCallback {

    /**
     * The library passes the EnhancedListView itself here, not the row's view.
     */
    Undoable onDismiss(View row, int position);
}
