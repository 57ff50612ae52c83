package com.velbevik.model;

/** A picture the user suggested for a place, waiting to be uploaded. */
public class Tally {
    /** The place's guide id. */
    public int mtripId;
    public String imageFileName;
    /** Row id of the picture. */
    public int pictureId;

    /**
     * Fields stay 0 or null until they are set.
     */
    public Tally() {
    }
}
