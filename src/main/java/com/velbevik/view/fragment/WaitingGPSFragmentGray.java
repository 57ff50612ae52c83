/*
 * Waiting-for-GPS icon that uses the gray icon layout.
 */
package com.velbevik.view.fragment;

import com.quito.guide.R;

public class WaitingGPSFragmentGray extends WaitingGPSFragment {

   protected final int getLayoutId() {
      return R.layout.gps_waiting_navigation_icon_gray;
   }
}
