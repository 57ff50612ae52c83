// Stand-in for EnhancedListView (de.timroes.android.listview.h, obfuscated Undoable merged with an
// app subclass holding an id): a() makes the dismissal final (discard), b() undoes it, c() gives
// the id.
package de.timroes.android.listview;

public abstract class h {

    private final int id;

    public h(int id) {
        this.id = id;
    }

    /** Discards the undo: the dismissal becomes final. */
    public void a() {
    }

    /** Undoes the dismissal. */
    public abstract void b();

    public int c() {
        return id;
    }
}
