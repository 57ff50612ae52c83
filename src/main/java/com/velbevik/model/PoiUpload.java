/*
 * Picture record for a point of interest. It is created empty or from a PoiItem, gets its location
 * from the device or a GeoPoint, and is turned into the JSON object for upload by toJson.
 */
package com.velbevik.model;

import android.content.Context;
import android.location.Location;

import com.velbevik.util.GeoUtils;

import org.pellatec.track.GeoPoint;
import org.json.JSONException;
import org.json.JSONObject;

public final class PoiUpload
  extends DatedItem
{
  public int localId;
  public int attractionId;
  public int datePicture;
  public long createdAt;
  public long sharedAt;
  public String description;
  public boolean isSuggest;
  public boolean shareOnFacebook;
  public String localPath;
  public double longitude;
  public double latitude;
  public String legend;
  public boolean alreadySuggested;
  public int tripId;
  public String source;
  public int userId;
  public long syncedAt;
  public boolean isActive;
  public int dbVersion;
  public String mediaType;
  public boolean isMain;
  public String name;
  public long updatedAt;
  public boolean isPublic;
  public double score;
  public int position;
  public int poiId;
  /** Credit and base name of the picture file, as stored in ZPICTURE. */
  public String copyright;
  public String copyrightOwner;
  public String baseName;
  /** Sync state of a new picture; 0 = not uploaded yet. */
  public int status;
  
  public PoiUpload()
  {
    this.position = 0;
    this.tripId = 0;
    this.syncedAt = 0L;
    this.dbVersion = 0;
    // -1 and -500 are the "no attraction" and "no coordinate" markers; toJson leaves out
    // coordinates that still hold -500.
    this.attractionId = -1;
    this.longitude = -500.0D;
    this.latitude = -500.0D;
    this.alreadySuggested = false;
    this.isActive = true;
    this.isSuggest = false;
    this.shareOnFacebook = false;
  }
  
  public PoiUpload(PoiItem poi)
  {
    this();
    // The PoiItem id fills both localId and attractionId, and its photoPath becomes the picture
    // name.
    this.localId = poi.id;
    this.attractionId = poi.id;
    this.longitude = poi.longitude;
    this.latitude = poi.latitude;
    this.name = poi.photoPath;
  }
  
  public final void fetchLocation(Context context)
  {
    // With no recent location the current coordinates, including the -500 markers, stay unchanged.
    Location location = GeoUtils.findRecentLocation(context);
    if (location != null)
    {
      this.latitude = location.getLatitude();
      this.longitude = location.getLongitude();
    }
  }
  
  /**
   * p must not be null.
   */
  public final void setLocation(GeoPoint p)
  {
    this.latitude = p.latitude;
    this.longitude = p.longitude;
  }
  
  /**
   * Returns the upload object, or null if any put throws a JSONException.
   */
  public final JSONObject toJson(int poiId, int userPoiId, String localPoiId)
  {
    JSONObject object = new JSONObject();
    try
    {
      // Exactly one identifier key is written, chosen in priority order; for example (0, 12, "a")
      // gives user_poi_id 12, and (0, 0, "a") gives poi_local_id "a".
      if (poiId > 0) {
        object.put("poi_id", poiId);
      } else if (userPoiId > 0) {
        object.put("user_poi_id", userPoiId);
      } else {
        object.put("poi_local_id", localPoiId);
      }
      object.put("name", this.name);
      object.put("shared_at", this.sharedAt);
      object.put("updated", this.updatedAt);
      object.put("created_at", this.createdAt);
      object.put("date_picture", this.datePicture);
      object.put("legend", this.legend);
      // Coordinates are sent only when both are set, so a picture without a location carries no
      // latitude or longitude keys.
      if ((this.latitude != -500.0D) && (this.longitude != -500.0D))
      {
        object.put("latitude", this.latitude);
        object.put("longitude", this.longitude);
      }
      if (this.userId > 0) {
        object.put("user_id", this.userId);
      }
      object.put("isSuggest", this.isSuggest);
      object.put("alreadySuggested", this.alreadySuggested);
      // is_main is derived from position, so only the picture at position 0 is marked main; the
      // isMain field is not used.
      object.put("is_main", this.position == 0);
      object.put("position", this.position);
      object.put("shouldShareOnFacebook", this.shareOnFacebook);
      object.put("is_active", this.isActive);
      object.put("id", this.poiId);
      object.put("alreadySuggested", this.alreadySuggested);
      return object;
    }
    catch (JSONException e)
    {
      object = null;
    }
    return object;
  }
  
  public final String toString()
  {
    // Debug form: local id, file name, attraction and trip id.
    return localId + " |zimagefilename: " + this.name + " | zattraction : " + this.attractionId + " | zidmtrip: " + this.tripId;
  }
}
