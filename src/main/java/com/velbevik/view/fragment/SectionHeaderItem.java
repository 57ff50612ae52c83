package com.velbevik.view.fragment;

import com.velbevik.osm.geo.OsmPoi;

/**
 * Marks a section header among the subjects of a subject list.
 */
public final class SectionHeaderItem extends OsmPoi {

}
