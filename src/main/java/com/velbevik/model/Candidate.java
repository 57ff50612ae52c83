/*
 * Value holder whose equality depends only on id, case-insensitive key and variant; the
 * constructor presets variant to -2, scale to 1, radius to 30 and limit to 100.
 */
package com.velbevik.model;

public final class Candidate
{
  public int count;
  public int id;
  public String key;
  public int limit;
  public double minScore;
  public double radius;
  public double scale;
  public int variant;
  
  public Candidate()
  {
    this.variant = -2;
    this.minScore = 0.0D;
    this.scale = 1.0D;
    this.radius = 30.0D;
    this.limit = 100;
  }
  
  public final boolean equals(Object obj)
  {
    if ((obj instanceof Candidate))
    {
      Candidate other = (Candidate)obj;
      // Two null keys are equal; keys are compared ignoring case.
      return (this.id == other.id) && (this.key == null ? other.key == null : this.key.equalsIgnoreCase(other.key)) && (this.variant == other.variant);
    }
    // Any object that is not a Candidate falls back to Object identity, so the result is false.
    return super.equals(obj);
  }
}
