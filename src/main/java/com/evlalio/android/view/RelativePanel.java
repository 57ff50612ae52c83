/*
 * RelativeLayout whose onLayout first runs the standard layout and then drops any held
 * EventHandler reference. It offers both XML-inflation constructors.
 */
package com.evlalio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evlalio.android.event.EventHandler;

public class RelativePanel extends RelativeLayout {

  private EventHandler listener;

  
  public RelativePanel(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
  /**
   * Used when inflating from XML without an explicit default style.
   */
  public RelativePanel(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    
    if (listener != null) {
      
      listener = null;
    }
    
  }
}
