/*
 * Mutable record of a map row's id, position, coordinates and used flag.
 */
package com.velbevik.view;

public class MapItem {
    public int id;
    public int position;
    public double latitude;
    public double longitude;
    public boolean used;

    @Override
    public String toString() {
        return " id " + this.id;
    }
}
