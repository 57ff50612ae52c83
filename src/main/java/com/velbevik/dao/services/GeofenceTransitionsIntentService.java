/*
 * Turns geofence events from Google Play services location into user notifications. Error events
 * are mapped to a localized error string. Enter and exit transitions build a text made of the
 * transition label followed by the triggering geofence request IDs, then post it in a notification
 * whose tap opens GuideContainerSplashScreenActivity. Other transitions produce nothing.
 */
package com.velbevik.dao.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.velbevik.view.GuideContainerSplashScreenActivity;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.List;

public class GeofenceTransitionsIntentService extends android.app.IntentService{

	  public GeofenceTransitionsIntentService() {
	        // The name labels the worker thread on which onHandleIntent runs.
	        super("geofence-transitions-service");
	   }

	    @Override
	    public void onCreate() {
	        super.onCreate();
	    }

	    @Override
	    protected void onHandleIntent(Intent intent) {
	        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
	        // Error codes with their own strings get them; any other code falls to the generic
	        // unknown-error string.
	        if (event.hasError()) {
	            int errorCode = event.getErrorCode();
	            String errorMessage = "";
	            Resources res = this.getResources();

	            switch (errorCode) {
	            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
	                errorMessage = res.getString(R.string.geofence_not_available);
	                break;
	            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
	                errorMessage = res.getString(R.string.geofence_too_many_geofences);
	                break;
	            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
	                errorMessage = res.getString(R.string.geofence_too_many_pending_intents);
	                break;
	            default:
	                errorMessage = res.getString(R.string.unknown_geofence_error);
	            }
	        } else {
	            int transitionCode = event.getGeofenceTransition();
	            // Only enter and exit lead to a notification; any other transition, such as dwell,
	            // is ignored.
	            if ((transitionCode == Geofence.GEOFENCE_TRANSITION_ENTER) || (transitionCode == Geofence.GEOFENCE_TRANSITION_EXIT)) {
	                // Get the geofences that were triggered. A single event can trigger multiple geofences.
	                List<Geofence> triggeredGeofences = event.getTriggeringGeofences();

	                String transitionDetails = "";

	                // Describe the transition for the notification.
	                switch (transitionCode) {
	                    case Geofence.GEOFENCE_TRANSITION_ENTER:
	                        transitionDetails = getString(R.string.geofence_transition_entered);
	                        break;
	                    case Geofence.GEOFENCE_TRANSITION_EXIT:
	                        transitionDetails = getString(R.string.geofence_transition_exited);
	                        break;
	                    default:
	                        transitionDetails = getString(R.string.unknown_geofence_transition);
	                        break;
	                }

		                // Get the transition details as a String.
		                String geofenceTransitionString = transitionDetails;
		                
		                ArrayList<String> geofenceIds = new ArrayList<String>();
		                // Request IDs are joined after the label; e.g. entering fences a and b
		                // gives "<entered label>: a, b".
		                for (Geofence geofence : triggeredGeofences) {
		                    geofenceIds.add(geofence.getRequestId());
		                   
		                }
		                geofenceTransitionString += ": " + TextUtils.join(", ", geofenceIds);
		                

		                // Create an explicit content Intent that starts the main Activity.
		                Context appContext = getApplicationContext();
		                Intent notificationIntent = new Intent(appContext, GuideContainerSplashScreenActivity.class);
		                // A random id below 20 serves as notification id, PendingIntent request
		                // code and extra, so a later event drawing the same id replaces that
		                // notification and, through FLAG_UPDATE_CURRENT, the pending intent's
		                // extras.
		                int notification_Id = com.google.android.vending.expansion.downloader.Helpers.sRandom.nextInt(20);
		                notificationIntent.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notification_Id);
		                // MAIN and LAUNCHER make this look like a launcher start; NEW_TASK is
		                // needed to start an activity from a service context, and CLEAR_TOP drops
		                // activities above an existing instance of the target.
		                notificationIntent.setAction(Intent.ACTION_MAIN);
		                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			               
		                PendingIntent notificationPendingIntent = PendingIntent.getActivity(appContext, notification_Id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		        
		                NotificationCompat.Builder bigtextBuilder =
		                        new NotificationCompat.Builder(appContext);

		                // Auto-cancel removes the notification on tap, the big-text style shows
		                // the full ID list when expanded, and the default vibration, lights and
		                // sound apply.
		                Notification notification = bigtextBuilder
		                    .setSmallIcon(R.drawable.online_checking_notification_icon)
		                    .setColor(appContext.getResources().getColor(R.color.mainColor))
		                    .setContentTitle(getString(R.string.New_Location_Found))
		                    .setContentText(geofenceTransitionString)
		                    .setAutoCancel(true).setContentIntent(notificationPendingIntent)
		                    .setStyle(new NotificationCompat.BigTextStyle().bigText(geofenceTransitionString))
		                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
		                    .build();

		                // Get an instance of the Notification manager
		                NotificationManager mNotificationManager =
		                	    (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		                
		            // Issue the notification
		            mNotificationManager.notify(notification_Id, notification);	                
	            }
	        }
	    }
	}
