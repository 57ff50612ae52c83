/*
 * Abstract adapter that gathers many Android UI, dialog, preference, text and animation callback
 * interfaces, together with the local listener markers and Runnable, into one type.
 */
package com.evlalio.android;

import android.content.DialogInterface;
import android.preference.Preference;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evlalio.android.event.ChangeListener;
import com.evlalio.android.event.EventHandler;

/**
 * Being abstract, it provides no bodies; a concrete subclass must implement every abstract
 * callback these interfaces declare.
 */
public abstract class CallbackAdapter<T> implements
  DialogInterface.OnCancelListener,
  DialogInterface.OnClickListener,
  DialogInterface.OnDismissListener,
  Preference.OnPreferenceChangeListener,
  Preference.OnPreferenceClickListener,
  TextWatcher,
  View.OnClickListener,
  View.OnLongClickListener,
  View.OnTouchListener,
  Animation.AnimationListener,
  AdapterView.OnItemClickListener,
  AdapterView.OnItemSelectedListener,
  TextView.OnEditorActionListener,
  ChangeListener, EventHandler,
  Runnable {
  
}
