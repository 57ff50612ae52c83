package com.velbevik.model;

import android.view.View;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;

/**
 * A marker of the SK maps: the point of interest's id and position, the view drawn for it and
 * the subject it belongs to. The loaders use visible (kept whatever the region) and selected
 * (to be taken off the map).
 */
public class PoiAnnotation extends SKAnnotation {

    public boolean selected;
    public boolean visible;
    private View view;
    private int subjectId;

    /**
     * The arguments are latitude, then longitude, the reverse of the SKCoordinate order below.
     */
    public PoiAnnotation(int uniqueId, double latitude, double longitude, View view) {
        super(uniqueId);
        // SKCoordinate takes the longitude first.
        setLocation(new SKCoordinate(longitude, latitude));
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public int getSubjectId() {
        return subjectId;
    }

    /**
     * The subject id stays 0 until this is called.
     */
    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }
}
