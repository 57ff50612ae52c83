/*
 * GeoPoint that also carries an index and a rank; the two-argument constructor leaves both at
 * zero.
 */
package com.velbevik.model;

import org.pellatec.track.GeoPoint;

public final class IndexedGeoPoint
  extends GeoPoint
{
  public int index;
  public int rank;
  
  public IndexedGeoPoint(double latitude, double longitude)
  {
    super(latitude, longitude);
  }
  
  public IndexedGeoPoint(double latitude, double longitude, int index, int rank)
  {
    super(latitude, longitude);
    this.index = index;
    this.rank = rank;
  }
}
