package com.velbevik.model;

/** The travel agency or group that offers the guide (a ZGROUPINFO row). */
public class Agency {
    /** Row id; also names the cached logo file. */
    public final int id;
    public int idShare;
    public String name;
    public String phone;
    public String email;
    public String website;
    public String facebookPage;
    /** HTML text about the agency. */
    public String description;
    /** Logo picture address, and its high-resolution form. */
    public String logoUrl;
    public String logoUrlHiRes;

    /**
     * Only the id is fixed here; the other fields are set afterwards and may stay null.
     */
    public Agency(int id) {
        this.id = id;
    }
}
