/*
 * Trip point of interest with -1 and -500 sentinel defaults, built empty for a trip, copied from
 * another PoiItem or mapped from a PointOfInterest. Equality compares only id.
 */
package com.velbevik.model;

import android.graphics.Bitmap;

import com.velbevik.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public final class PoiItem
  extends DatedItem
{
  public int attractionId;
  public String city;
  public String color;
  public boolean selected;
  public boolean synced;
  public Date date2;
  public int id;
  public int groupId;
  public ArrayList<Integer> linkedIds;
  public double longitude;
  public double latitude;
  public String localId;
  public String note;
  public String photoPath;
  public int priority;
  public int rank;
  public String thumbDir;
  public Bitmap thumbnail;
  public String title;
  public int categoryId;
  public int tripId;
  public int typeId;
  public int visitOrder;
  
  public PoiItem(int tripId)
  {
    this.groupId = -1;
    this.title = "";
    this.photoPath = "";
    this.city = "";
    this.typeId = -1;
    this.attractionId = -1;
    this.thumbDir = AppUtils.defaultThumbDir();
    this.localId = AppUtils.defaultLocalId();
    this.visitOrder = -1;
    // -500 lies outside every valid latitude and longitude, so it marks unset coordinates;
    // hasCoordinates tests for it.
    this.longitude = -500.0D;
    this.latitude = -500.0D;
    this.linkedIds = new ArrayList();
    this.note = "";
    this.rank = 0;
    this.tripId = tripId;
  }
  
  public PoiItem(PoiItem poi)
  {
    // A copy always belongs to trip 1 and keeps this constructor's fresh id, title, note and
    // thumbDir; only location, type, city, colour, priority and photo come from the source.
    this(1);
    if (poi != null)
    {
      this.categoryId = 900002;
      this.latitude = poi.latitude;
      this.longitude = poi.longitude;
      this.localId = poi.localId;
      this.typeId = poi.typeId;
      this.city = poi.city;
      this.color = poi.color;
      this.priority = poi.priority;
      this.photoPath = poi.photoPath;
      // A source category of 0 or less leaves 900002; for example categoryId 7 is copied, while 0
      // gives 900002.
      if (poi.categoryId > 0) {
        this.categoryId = poi.categoryId;
      }
    }
  }
  
  public PoiItem(PointOfInterest poi, int tripId)
  {
    this(tripId);
    if (poi != null)
    {
      this.categoryId = poi.subjectId;
      this.latitude = poi.latitude;
      this.longitude = poi.longitude;
      this.localId = poi.localId;
      this.typeId = poi.poiId;
      // The PointOfInterest fields are stored under different names: title goes into city,
      // subtitle into color, categoryId into priority and poiId into typeId.
      this.city = poi.title;
      this.color = poi.subtitle;
      this.priority = poi.categoryId;
      this.attractionId = poi.remoteId;
      // A null icon or one already starting with "local" is kept as is; any other value gets the
      // prefix, so "abc.jpg" becomes "local_abc.jpg".
      if ((poi.iconUrl == null) || (poi.iconUrl.startsWith("local"))) {
        this.photoPath = poi.iconUrl;
      } else {
        this.photoPath = ("local_" + poi.iconUrl);
      }
    }
  }
  
  public final boolean equals(Object other)
  {
    boolean result = false;
    if ((other != null) && ((other instanceof PoiItem))) {
      result = ((PoiItem)other).id == this.id;
    }
    return result;
  }
  
  public final boolean hasCoordinates()
  {
    return (this.longitude != -500.0D) && (this.latitude != -500.0D);
  }
  
  public final boolean hasTitle()
  {
    // Both null and empty titles count as missing.
    return (this.title != null) && (this.title.length() > 0);
  }
}
