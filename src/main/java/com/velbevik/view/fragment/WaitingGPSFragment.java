/*
 * Shows a tappable location icon that blinks while a GPS position is awaited, and hands each
 * received location to a GpsLocationCallback: the parent fragment first, otherwise the activity. A
 * tap either starts tracking through the host's location provider or stops an active request. With
 * no location provider, it shows a dialog instead, whose choice can open the system location
 * settings and retry on return. A RepeatingTimer swaps the icon glyph while locating, and a
 * WaitingGpsHandler receives numbered messages on location events.
 */
package com.velbevik.view.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.data.LocationCallback;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.RepeatingTimer;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

public class WaitingGPSFragment extends Fragment implements PhotoActionListener {
   private TextView centerIcon;
   /**
    * Cleared on every tap and set again when a tap stops updates.
    */
   boolean clickLocked = true;
   WaitingGpsHandler handler;
   /**
    * Keeps requestLocation from starting tracking twice; it changes only through setLocating.
    */
   private boolean locating;
   final LocationCallback locationListener;
   private RepeatingTimer timer;

   public WaitingGPSFragment() {
      clickLocked = true;
      handler =  new WaitingGpsHandler(this);
      locationListener = new LocationCallback() {
          @Override
          public final void onLocation(Location location) {
             // Callbacks that arrive once the activity is gone or finishing are ignored. A fix
             // sends message 11 and goes to the parent fragment when it is a GpsLocationCallback,
             // otherwise to the activity; a null location sends message 10.
             FragmentActivity activity = getActivity();
             if (activity != null && !activity.isFinishing()) {
                if (location != null) {
                   // handler is null after onDestroy, so late callbacks send no message.
                   if (handler != null) {
                      handler.sendEmptyMessage(11);
                   }
                   if (getParentFragment() instanceof GpsLocationCallback) {
                      ((GpsLocationCallback)getParentFragment()).onLocationReceived(location);
                      return;
                   }
                   if (activity instanceof GpsLocationCallback) {
                      ((GpsLocationCallback)activity).onLocationReceived(location);
                   }
                } else {
                   if (handler != null) {
                      handler.sendEmptyMessage(10);
                   }
                }
             }
          }
       };
      locating = false;
      // Alternates the two icon glyphs while waiting for a position
      timer = new RepeatingTimer(new Runnable() {
          // Starts false, so the first tick shows icon one and later ticks alternate.
          boolean blinkOn = false;

          @Override
          public final void run() {
             if (!getActivity().isFinishing()) {
                if (blinkOn) {
                   showIconTwo();
                } else {
                   showIconOne();
                }
                blinkOn = !blinkOn;
             }
          }
       });
      
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent intent) {
      super.onActivityResult(requestCode, resultCode, intent);
      switch (requestCode)
      {
         // Back from the location settings screen
         case 115:
            // The provider check runs again, so tracking starts only if a provider is now
            // available.
            requestLocation();
            return;
      }
   }

   final void requestLocation() {
      // With no provider, a dialog explains the problem instead of tracking.
      if (!StringUtils.hasLocationProvider(getActivity().getApplicationContext())) {
         Navigator.getInstance();
         Navigator.showDialogWithTag(getChildFragmentManager(), getString(R.string.Settings), getString(R.string.Cancel), getString(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings__see_FAQ_section_), 1, null);
      }
      else if (!locating)
      {
         setLocating(true);
         GpsLocationCallback host = getLocationHost();
         if (host != null) {
            host.getLocationProvider().startTracking(getActivity(), locationListener, host.hasLocationFix());
         }
      }
   }

   final GpsLocationCallback getLocationHost() {
      GpsLocationCallback host = null;
      if (getParentFragment() instanceof GpsLocationCallback) {
         host = (GpsLocationCallback)getParentFragment();
      } else if (getActivity() instanceof GpsLocationCallback) {
         host = (GpsLocationCallback)getActivity();
      }
      return host;
   }

   /**
    * Has no effect once onDestroy has nulled the timer; otherwise it starts or cancels the
    * blinking together with the flag.
    */
   public final void setLocating(boolean locate) {
      if (timer != null) {
         locating = locate;
         if (locating) {
            timer.runTask();
         } else {
            timer.cancelTask();
         }
      }
   }

   public View onCreateView(LayoutInflater inflate, ViewGroup viewgroup, Bundle bundle) {
      View view = inflate.inflate(getLayoutId(), viewgroup, false);
      centerIcon = (TextView)view.findViewById(R.id.centerInUserPosisionIV);
      view.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view)
            {
               clickLocked = false;
               // The host is told of a timeout before deciding. A new request starts when there is
               // no host, no fix or no running request, though it does nothing while locating is
               // still true. Otherwise updates stop and message 10 is sent.
               GpsLocationCallback host = getLocationHost();
               if(host != null) {
                  host.onLocationTimeout();
               }
               if (host == null || !host.hasLocationFix() || !host.getLocationProvider().isRequesting()) {
                  requestLocation();
               } else {
                  clickLocked = true;
                  host.getLocationProvider().stopUpdates();
                  if (handler != null) {
                     handler.sendEmptyMessage(10);
                  }
               }
            }
         });

      // A stored recent location shows the steady icon and stops the blinking at once.
      if (GeoUtils.findRecentLocation(getActivity().getApplicationContext()) != null) {
         setLocating(false);
         showIconOne();
      }
      return view;
   }

   /**
    * Subclasses return other layouts; the icon is looked up in them by the centerInUserPosisionIV
    * id.
    */
   protected int getLayoutId() {
      return R.layout.gps_waiting_navigation;
   }

   public final void showIconOne() {
      if (centerIcon != null) {
         centerIcon.setText("È");
      }
   }

   public void onDestroy() {
      super.onDestroy();
      // With the timer, icon and handler nulled, later setLocating, icon and callback calls skip
      // their timer, icon or handler steps.
      if (timer != null) {
         timer.cancelTask();
      }
      timer = null;
      centerIcon = null;
      handler = null;
   }

   public final void showIconTwo() {
      if (centerIcon != null) {
         centerIcon.setText("Í");
      }
   }

   @Override
   public final void onPhotoSelected(int itemId, String tag) {
      if (itemId == 1) {
         startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 115);
      }
   }

   @Override
   public final void onPhotoDeleted(int i, String data) {
   }

   @Override
   public final void onPageChanged(int tabIndex) {
   }


}
