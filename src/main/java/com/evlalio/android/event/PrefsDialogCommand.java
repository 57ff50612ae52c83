/*
 * Dialog preference that runs a CallbackAdapter command once its dialog closes.
 */
package com.evlalio.android.event;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.evlalio.android.CallbackAdapter;

public class PrefsDialogCommand extends DialogPreference {
  
  private CallbackAdapter command;

  public PrefsDialogCommand(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    // Runs only on a positive close; a cancel or a null command does nothing.
    if (positiveResult && command != null)
      command.run();
  }

}
