package com.velbevik.model;

/**
 * Equality is by id alone; subclasses such as Kind narrow it by type. New entities start disabled.
 */
public class Entity
{
  public String description;
  public boolean enabled;
  public int id;
  public int level;
  public String name;
  public int type;
  /** Colour (ARGB, TRANSPARENT when unset) and icon-font symbol of a guide screen category. */
  public int color;
  public String symbol;
  
  public Entity()
  {
    this.enabled = false;
  }
  
  public Entity(int type, String name, String description)
  {
    this.enabled = false;
    this.type = type;
    this.name = name;
    this.description = description;
  }
  
  public boolean equals(Object obj)
  {
    return ((obj instanceof Entity)) && (this.id == ((Entity)obj).id);
  }
}
