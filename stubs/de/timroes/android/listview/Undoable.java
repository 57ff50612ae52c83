// Stand-in for EnhancedListView (de.timroes.android.listview.Undoable, the library's
// EnhancedListView.Undoable, merged with an app subclass holding an id): discard() makes the
// dismissal final, undo() undoes it, getItemId() gives the id.
package de.timroes.android.listview;

/**
 * Has no getTitle(), which the library's Undoable has for the undo popup's text.
 */
public abstract class Undoable {

    private final int id;

    public Undoable(int id) {
        this.id = id;
    }

    /** Discards the undo: the dismissal becomes final. */
    public void discard() {
    }

    /** Undoes the dismissal. */
    public abstract void undo();

    public int getItemId() {
        return id;
    }
}
