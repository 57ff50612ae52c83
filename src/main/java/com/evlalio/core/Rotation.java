package com.evlalio.core;

/**
 * This enum indicates how an image or graphics object is rotated.
 */
public enum Rotation {

    _0(0),
    _90(90),
    _180(180),
    _270(270);

    /**
     * Rotation angle in degrees, clockwise as passed to Canvas.rotate.
     */
    public final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }
}
