/*
 * Callbacks that a map screen implements so that page changes, location updates, handler messages
 * and zoom changes can reach it. WeakMessageHandler forwards each message it handles to onMessage.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Message;

import com.velbevik.model.PointOfInterest;

public interface MapViewCallback
{
    public void onPageSelected(int position);
    public void onLocationChanged(Location location, boolean animate);
    public void onMessage(Message message);
    public void onItemSelected(Integer id, Integer selectedPos, String name);
	public void onZoomChanged(float zoomLevel);
	public PointOfInterest getGuide();
	public void setSelectedPosition(int i);
	public boolean isBusy();
	public void setMode(int tripId);
}
