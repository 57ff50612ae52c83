package com.velbevik.model;

/**
 * Two entries are equal when their ids match; order and text are ignored.
 */
public final class RouteEntry
{
  public int id;
  public int order;
  public String subtitle;
  public String title;
  /** Colour (ARGB) and icon-font symbol of the entry's tile. */
  public int color;
  public String symbol;
  
  public final boolean equals(Object obj)
  {
    return ((obj instanceof RouteEntry)) && (id == ((RouteEntry)obj).id);
  }
  
  public final int hashCode()
  {
    return id;
  }
}
