package com.velbevik.model;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.routing.SKRouteAdvice;
import com.velbevik.enums.TurnType;

/**
 * A metro step put among the walking advices of a route: its text is shown as the street name and
 * {@code details} gives the turn glyph.
 */
public class RouteStep extends SKRouteAdvice {
    /**
     * Kept here only; it is not passed to SKRouteAdvice.
     */
    public final int adviceId;
    /** Time of the step, in minutes. */
    public final int timeToAdvice;
    public TurnType details;

    public RouteStep(int adviceId, int distance, int timeToAdvice, String text, double longitude, double latitude) {
        // SKCoordinate takes the longitude first.
        super(new SKCoordinate(longitude, latitude), text, distance);
        this.adviceId = adviceId;
        this.timeToAdvice = timeToAdvice;
    }
}
