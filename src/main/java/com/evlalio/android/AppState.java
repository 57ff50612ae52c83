/*
 * Process-wide holder of the application Context, set up together with the resource helper and the
 * named instance that are registered on startup.
 */
package com.evlalio.android;

import android.content.Context;

import com.evlalio.core.InstanceHolder;

public final class AppState {

  public static String APP_NAME = "Aniqroid";
  
  private static AppState instance;

  private Context context;

  private AppState(Context context) {
    this.context = context;
  }

  public static void init(Context context) {
    ResourceHelper.init(context);
    InstanceHolder.setInstance(new NamedInstance(APP_NAME));
    // A repeated init keeps the existing singleton and only swaps its Context, so the object
    // identity stays the same.
    if (instance == null)
      instance = new AppState(context);
    else {
      instance.context = context;
    }
  }

  public static void release() {
    if (instance != null) {
      instance.context = null;
      instance = null;
    }
  }
}
