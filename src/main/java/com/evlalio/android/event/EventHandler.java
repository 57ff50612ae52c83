/*
 * Marker listener type with no methods, used by the panels and CallbackAdapter.
 */
package com.evlalio.android.event;

import java.util.EventListener;

public interface EventHandler extends EventListener {
  
}
