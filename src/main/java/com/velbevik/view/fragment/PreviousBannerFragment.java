/*
 * Shows an upgrade banner only when the device is connected, and otherwise hides the view. The
 * static bindBanner fills any view that contains the moreItemTV and upgradeBtn views, so it can be
 * called from other screens as well.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.util.AppConfig;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

/**
 * A simple banner view for Previous.
 */
public class PreviousBannerFragment extends AbstractTripFragment {


   /**
    * Android recreates fragments through a public no-argument constructor, so this one has to
    * stay.
    */
   public PreviousBannerFragment() {
   }


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.previousbarll, container, false);

      if (isConnected()) {
         PreviousBannerFragment.bindBanner(view, (AbstractMtripActivity) getActivity());
      } else {
         view.setVisibility(View.GONE);
      }
      return view;
   }



   /**
    * Bind the banner view for PRO BANNER in more page.
    */
   public static void bindBanner(final View banner, final AbstractMtripActivity activity) {
      TextView itemText = (TextView) banner.findViewById(R.id.moreItemTV);
      itemText.setText(banner.getContext().getString(R.string.Get_OFFLINE_maps___navigation_with_additional_features_and_content));
      banner.setVisibility(View.VISIBLE);

      View upgradeBtn = banner.findViewById(R.id.upgradeBtn);
      upgradeBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Context c = banner.getContext();
            // The click is ignored if the context or activity is null or the activity is
            // finishing; otherwise the app package is passed to trackScreenChecked.
            if (c != null && activity != null && !activity.isFinishing()) {
               AppConfig.getInstance(c);
               activity.trackScreenChecked(AppConfig.getAppPackage(c), true);
            }
         }
      });
   }

}
