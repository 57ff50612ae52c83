/*
 * Entity subtype whose equality holds only between Kind instances with equal id.
 */
package com.velbevik.model;

public final class Kind
  extends Entity
{
  public final boolean equals(Object obj)
  {
    return ((obj instanceof Kind)) && (id == ((Kind)obj).id);
  }
}
