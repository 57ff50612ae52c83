/*
 * Converts density-independent values to pixels from the device display metrics and applies a
 * fixed 15 by 10 dip padding to a view.
 */
package com.evlalio.android;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

public final class DensityHelper {

  private static int maxLimit = 10000;
  private static int scaleDivisor = 2;
  private static float density = 1.0f;
  
  private DisplayMetrics displayMetrics;
  private final Rect bounds = new Rect();
  private final Context context;

  public DensityHelper(Context context) {
    this.context = context;
  }

  public final void applyPadding(View view) {
    view.setPadding(toPixels(15), toPixels(10), toPixels(15), toPixels(10));
  }

  private int toPixels(float dipValue) {
    if (displayMetrics == null)
      displayMetrics = context.getResources().getDisplayMetrics();
    // Display metrics are looked up once and then cached. Adding 0.5 before the int cast rounds to
    // nearest: 15 dip at density 1.5 gives 22.5 + 0.5 = 23.
    return (int) ( dipValue * displayMetrics.density * density + 0.5f);
  }
}
