package com.velbevik.model;

/** A planned visit of the trip: the place, its day (0-based index, as the planner counts days) and its period type. */
public class Waypoint {
    public int attractionId;
    public int dayIndex;
    public int periodType;
    /**
     * The constructor sets nothing, so this stays null until assigned.
     */
    public PointOfInterest attraction;

    public Waypoint() {
    }
}
