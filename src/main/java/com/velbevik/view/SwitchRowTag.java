/*
 * Mutable per-row tag for a visit's position, ids, day and period; toString leaves out tripId and
 * selected.
 */
package com.velbevik.view;

class SwitchRowTag {
    public int position;
    public int id;
    public boolean selected;
    public int dayNumber;
    public int dayPeriod;
    protected int tripId;

    @Override
    public String toString() {
        return "position: " + position + " id " + id + " dayPeriod : " + dayPeriod + " dayNumber: " + dayNumber;
    }


}
