/*
 * Serialises poiId, name and text together with an externally supplied iphone_poi_id into a JSON
 * string.
 */
package com.velbevik.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class PoiJsonBuilder
{
  public int id;
  public String name;
  public boolean shared;
  public String text;
  public int poiId;
  
  public final String toJsonWithIphoneId(String iphonePoiId)
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put("poi_id", this.poiId);
      json.put("name", this.name);
      json.put("text", this.text);
      json.put("iphone_poi_id", iphonePoiId);
    }
    catch (JSONException e) {}
    return json.toString();
  }
}
