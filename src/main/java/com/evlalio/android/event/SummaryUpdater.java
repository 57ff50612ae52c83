/*
 * Preference change listener that writes the new value, or an empty string for null, as the
 * summary of its own preference field and accepts the change by returning true.
 */
package com.evlalio.android.event;

import android.preference.Preference;

public class SummaryUpdater<T extends Preference> implements Preference.OnPreferenceChangeListener {

  protected T preference;

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    this.preference.setSummary(newValue == null ? "" : String.valueOf(newValue));
    return true;
  }

}
