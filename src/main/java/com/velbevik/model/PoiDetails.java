package com.velbevik.model;

import org.json.JSONObject;

/** A user's correction of a place (a ZSUGGESTPOICORRECTION row), as it is uploaded. */
public class PoiDetails {
    public int mtripId;
    public String poiIphoneId;
    public String contactInfos;
    public String openingHours;
    public String pricingInfos;
    public String transportInfos;

    public PoiDetails() {
    }

    /** The upload form of the correction, or null if building it fails. */
    public String toJsonString() {
        try {
            JSONObject json = new JSONObject();
            // poi_id carries mtripId, not a row id.
            json.put("poi_id", mtripId);
            json.put("iphone_poi_id", poiIphoneId);
            // A null field makes put remove the key, so null corrections are left out of the JSON.
            json.put("contact_infos", contactInfos);
            json.put("opening_hours", openingHours);
            json.put("pricing_infos", pricingInfos);
            json.put("transport_infos", transportInfos);
            return json.toString();
        } catch (Exception ex) {
            return null;
        }
    }
}
