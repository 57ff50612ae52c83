package com.velbevik.model;

/**
 * Information about a shared trip (a ZTRIPINFO row): {@code id} is its share id, {@code street}
 * its name, {@code name} its language code, {@code city} its description, {@code phone} its theme
 * and {@code type} the trip it belongs to.
 */
public class Place {
    public int id;
    public String name;
    public String street;
    public String city;
    public String phone;
    public int type;

    /**
     * Fields stay 0 or null until they are set.
     */
    public Place() {
    }
}
