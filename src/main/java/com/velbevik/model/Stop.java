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
  /** Keys and columns of the description row: article, attraction, language and external link. */
  public int articleId;
  public int attractionId;
  public String language;
  public String externalLink;
  
  /**
   * Notes start empty rather than null; the other fields use Java defaults.
   */
  public Stop()
  {
    this.notes = "";
  }
}
