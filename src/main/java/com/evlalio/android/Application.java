/*
 * Application subclass that starts the shared state before the framework's onCreate, releases it
 * on terminate, and drops the drawable cache when memory runs low.
 */
package com.evlalio.android;

public class Application extends android.app.Application {

  @Override
  public void onCreate() {
    AppState.init(getApplicationContext());
    super.onCreate();
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    AppState.release();
  }

  @Override
  public void onLowMemory() {
    ResourceHelper.clearCache();
    super.onLowMemory();
  }
}
