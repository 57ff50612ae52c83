/*
 * A list-item model whose fields are either passed in directly or copied from an OsmPoi. The
 * text-based constructors set index and rank to -1 and loaded to false.
 */
package com.velbevik.view.item;

import com.velbevik.osm.geo.OsmPoi;

public class OsmEntry {
	
	public String title;
	public String subtitle;
	public int count;
	public boolean visible;
	public int index;
	
	public int rank;
	
	public boolean loaded;
	
	public OsmEntry(String title, String subtitle, int count) {
		this(title,subtitle,count,true);
	}
	
	public OsmEntry(String title, String subtitle, int count, boolean visible) {
		this.title = title;
		this.subtitle = subtitle;
		this.count = count;
		this.visible = visible;
		this.index = -1;
		this.loaded = false;
		this.rank = -1;
	}
	
	public OsmEntry(boolean visible,OsmPoi poi) {
		// The dummy byte only selects the POI overload.
		this(visible, poi, (byte) 0);
		// entries built through this constructor are never marked as loaded
		this.loaded = false;
	}
	
	public OsmEntry(boolean visible, OsmPoi poi, byte unused) {
		// With a null poi, every field keeps its Java default: null strings, zero numbers and
		// false flags.
		if(poi!=null){
			this.title = poi.symbol;
			this.subtitle = poi.title;
			this.count = poi.subjectId;
			this.visible = visible;
			this.index = poi.mainColor;
			this.loaded = true;
			this.rank = poi.iconColor;
		}
	}
	
}
