package com.velbevik.model;

import org.json.JSONObject;

/** A user's rating of a place, waiting to be uploaded. */
public class RatingPayload {
    /** The place's guide id. */
    public int mtripId;
    public float rating;

    public RatingPayload() {
    }

    /** The upload form of the rating, sent under the user key {@code userKey}; null if building it fails. */
    public String toJsonString(String userKey) {
        try {
            JSONObject json = new JSONObject();
            json.put("poi_id", mtripId);
            // The rating is widened to a double; a NaN or infinite rating makes put throw, so null
            // is returned.
            json.put("rating", (double) rating);
            // A null userKey leaves "uid" out of the JSON.
            json.put("uid", userKey);
            return json.toString();
        } catch (Exception ex) {
            return null;
        }
    }
}
