package com.velbevik.model;

/** A planned visit of the trip: the place, its day and its period type. */
public class Waypoint {
    public int attractionId;
    public int dayNumber;
    public int periodType;
    public PointOfInterest attraction;

    public Waypoint() {
    }
}
