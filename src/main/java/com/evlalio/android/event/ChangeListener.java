package com.evlalio.android.event;

import java.util.EventListener;

/**
 * Marker interface for event listeners; declares no methods.
 */
public interface ChangeListener extends EventListener {

}
