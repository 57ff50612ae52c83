/*
 * Plain pair of a path and a long timestamp.
 */
package com.velbevik.model;

public final class MediaEntry
{
  public String path;
  public long timestamp;
}
