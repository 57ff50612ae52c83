/*
 * Waiting-for-GPS icon that uses the green layout.
 */
package com.velbevik.view.fragment;

import com.quito.guide.R;

public class WaitingGPSFragmentGreen extends WaitingGPSFragment {

   protected final int getLayoutId() {
      return R.layout.gps_waiting_navigation_green;
   }
}
