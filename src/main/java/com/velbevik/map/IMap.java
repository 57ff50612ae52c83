package com.velbevik.map;

/**
 * A map view that the trip map screens create for themselves.
 */
public interface IMap extends MapController {
}
