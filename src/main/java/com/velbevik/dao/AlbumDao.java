package com.velbevik.dao;

import android.graphics.Bitmap;

/** A store of the album's pictures. */
public interface AlbumDao {

    /** The picture stored under {@code fileName}, or null when there is none. */
    Bitmap getBitmap(String fileName);
}
