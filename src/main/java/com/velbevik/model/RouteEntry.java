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
  
  public final boolean equals(Object obj)
  {
    return ((obj instanceof RouteEntry)) && (id == ((RouteEntry)obj).id);
  }
}
