/*
 * Plain record that can be built from a MapRegion, with equality by id only.
 */
package com.velbevik.model;

import com.velbevik.osm.geo.MapRegion;

public final class OsmFeature
{
  public int id;
  public boolean isClosed;
  public String name;
  public boolean hasOsmId;
  
  public OsmFeature()
  {
    this.hasOsmId = false;
    this.isClosed = false;
  }
  
  public OsmFeature(MapRegion region)
  {
    this.hasOsmId = false;
    this.isClosed = false;
    // A selected region is identified by its subregionId and an unselected one by its sourceIndex;
    // hasOsmId records which of the two was used.
    if (region.isSelected) {
      this.id = region.subregionId;
    } else {
      this.id = region.sourceIndex;
    }
    this.isClosed = region.isUpdated;
    this.hasOsmId = region.isSelected;
    this.name = region.resourceKey;
  }
  
  public final boolean equals(Object obj)
  {
    return ((obj instanceof OsmFeature)) && (this.id == ((OsmFeature)obj).id);
  }
}
