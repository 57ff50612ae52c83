package com.velbevik.session;

import android.net.Uri;

/** The place being added or edited by the add-a-place screens. */
public final class PlaceDraft {
    /**
     * One shared draft: values of an earlier place stay until overwritten, so each new place must
     * set every field.
     */
    private static final PlaceDraft INSTANCE = new PlaceDraft();

    /** Id of the place being edited. */
    public int poiId;
    public int subjectId;
    public int categoryId;
    public int typeId;
    /** String resource naming the place's type. */
    public int typeResId;
    /** Picture chosen for the place. */
    public Uri pictureUri;
    /** True when an existing place is edited rather than a new one added. */
    public boolean editing;

    private PlaceDraft() {
    }

    public static PlaceDraft getInstance() {
        return INSTANCE;
    }
}
