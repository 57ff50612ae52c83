package com.velbevik.enums;

/** Kind of a route instruction; stored by name in the route database. */
public enum TurnType {
    /**
     * Renaming a constant breaks rows already stored under the old name.
     */
    HEAD,
    CONTINUE,
    LEFT,
    RIGHT,
    SLIGHT_LEFT,
    SLIGHT_RIGHT,
    ENTER,
    EXIT,
    STOP,
    TAKEMETRO,
    TRANSIT
}
