/*
 * Registers itself as the current InstanceHolder instance through super() and stores a name.
 */
package com.evlalio.android;

import com.evlalio.core.InstanceHolder;

public final class NamedInstance extends InstanceHolder {

  private final String name;

  public NamedInstance(String name) {
    super();
    this.name = name;
  }

}
