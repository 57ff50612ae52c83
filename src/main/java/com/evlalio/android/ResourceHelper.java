/*
 * Static resource lookups against the application Context stored by init, which must run before
 * any lookup. It also keeps a drawable cache that clearCache empties and discards.
 */
package com.evlalio.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Locale;

public final class ResourceHelper {
  private static String packageName;
  private static Resources resources;
  private static HashMap<Integer, Drawable> drawableCache;
  private static Context context;
  private static Locale locale;

  static void init(Context context) {
    ResourceHelper.context = context;
    resources = context.getResources();
    packageName = context.getPackageName();
    if (locale != null) {
      locale = Locale.getDefault();
    }

    clearCache();
  }

  public static void clearCache() {
    if (drawableCache != null) {
      drawableCache.clear();
      drawableCache = null;
    }
  }

  public static int getResourceId(String name, String defType) {
    // The id is resolved by name and type within the app's own package; Android returns 0 when no
    // such resource exists.
    return resources.getIdentifier(name, defType, packageName);
  }
}
