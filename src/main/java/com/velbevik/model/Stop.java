package com.velbevik.model;

public final class Stop
{
  public int dayNumber;
  public int id;
  public String notes;
  public int ordinal;
  public String phone;
  public String title;
  public String address;
  
  /**
   * Notes start empty rather than null; the other fields use Java defaults.
   */
  public Stop()
  {
    this.notes = "";
  }
}
