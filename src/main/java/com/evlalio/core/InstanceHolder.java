package com.evlalio.core;

/**
 * Abstract base that keeps the most recently created or assigned instance.
 */
public abstract class InstanceHolder {

  private static InstanceHolder instance = null;

  protected InstanceHolder() {
    // Every subclass construction overwrites the shared instance, so the newest object wins over
    // any earlier one.
    instance = this;
  }

  public static void setInstance(InstanceHolder value) {
    // Accepts null, which clears the held instance.
    instance = value;
  }
}
