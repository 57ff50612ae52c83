/*
 * Mutable holder for one itinerary item's slot, timing, coordinates and selection; toString prints
 * only its position, id and day period.
 */
package com.velbevik.view;

class ItineraryEntry {
	public int id;
	protected int type;
	protected String name;
	public int position;
	public int duration;
	public int dayPeriod;
	public double latitude, longitude;
	public boolean selected;
	
	@Override
	public String toString() {
		return "position: " + position + " id " + id + " dayPeriod : " + dayPeriod; 
	}
}
