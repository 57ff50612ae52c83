/*
 * Holds an index set at construction plus a score and title set later through setters; the index
 * has no getter.
 */
package com.velbevik.model;

public final class ScoredLabel
{
  private int index;
  private double score;
  private String title;
  
  public ScoredLabel(int index)
  {
    this.index = index;
  }
  
  public final double getScore()
  {
    return this.score;
  }
  
  public final String getTitle()
  {
    return this.title;
  }
  
  public final void setScore(double score)
  {
    this.score = score;
  }
  
  public final void setTitle(String title)
  {
    this.title = title;
  }
}
