package com.velbevik.osm.geo;

/**
 * A subject (category group) of the guide as the subject lists and map balloons show it: its
 * name, its icon-font glyph and its colors.
 */
public class OsmPoi {
    public int id;
    public int subjectId;
    public int idMtrip;
    public int position;
    /** Display title (translated subject name, or a fixed title). */
    public String title;
    public String name;
    public String subjectTranslation;
    /** Icon-font glyph of the subject. */
    public String symbol;
    public int mainColor;
    public int iconColor;

    /**
     * Fields are set by the caller after construction, so ints start at 0 and strings at null.
     */
    public OsmPoi() {
    }
}
