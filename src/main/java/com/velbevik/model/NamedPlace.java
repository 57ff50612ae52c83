package com.velbevik.model;

public final class NamedPlace
{
  public String code;
  public String alias;
  public String name;
  public double rating;
  /** Currency rows (name is the ISO code): long name, symbol and exchange rate. */
  public String longName;
  public String symbol;
  public double rate;
  
  /**
   * Compares the "name(code)" text ignoring case, so any object whose toString matches counts as
   * equal; alias and rating are ignored.
   */
  public final boolean equals(Object other)
  {
    return other == null ? false : toString().equalsIgnoreCase(other.toString());
  }
  
  public final String toString()
  {
    return new StringBuilder().append(this.name).append("(").append(this.code).append(")").toString();
  }
}
