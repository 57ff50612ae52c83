/*
 * Mutable data for one trip entry, including whether it is selected.
 */
package com.velbevik.view;

public final class TripSummary {

    public boolean selected;
    
    public String id;
    
    public String title;
    
    public String description;
    
    public String imageUrl;
}
