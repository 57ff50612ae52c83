/*
 * Plain holder for one list row's position, index, POI id, coordinates, selection flag and day
 * period; toString prints the position, id and day period.
 */
package com.velbevik.view;

public class BaseViewHolder {
	protected String label;
	protected int code;
	public int index;
	public int position;
	public boolean selected;
	public int poiId;
	public double latitude;
	public double longitude;
	public int dayPeriod;

	@Override
	public String toString() {
		return "position: " + position + " id " + poiId + " dayPeriod : " + dayPeriod;
	}
}
