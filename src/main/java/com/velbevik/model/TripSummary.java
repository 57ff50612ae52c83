/*
 * Plain trip summary: title, description, location, image, dates, day count and days as a
 * JSONArray.
 */
package com.velbevik.model;

import java.util.Date;

import org.json.JSONArray;

public final class TripSummary
{
  public JSONArray days;
  public String description;
  public int dayCount;
  public Date endDate;
  public String imageUrl;
  public String location;
  public Date startDate;
  public String title;
  public int tripId;
}
