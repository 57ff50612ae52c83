/*
 * Builds the JSON entry for one trip picture as a background task. The picture is first uploaded
 * through the owning TripShare, unless it already carries a share id. Its location, flags,
 * creation data, point-of-interest link and caption are then packed into a JSONObject. All tasks
 * for one trip share the same pictures array and trip JSON. Each task appends its entry while
 * holding a lock on that trip JSON, then stores the array under user_pictures.
 */
package com.velbevik.share;

import com.velbevik.model.BackgroundTask;

import org.json.JSONArray;
import org.json.JSONObject;

final class ShareTask extends BackgroundTask {

    /**
     * Supplies the upload call and the DAO that run() uses to look up the caption.
     */
    final TripShare owner;

    final int shareId;
    final String pictureName;
    final double latitude, longitude;
    final int publishFlag, isMainFlag, localId, isInTrip, attractionPk, mtripPoiId, poiShareId;
    final long createdAtMillis, dateMillis;

    /**
     * Every task queued for one trip gets this same array, so entries land in the order tasks
     * reach the lock rather than cursor order.
     */
    final JSONArray picturesArray;
    /**
     * The whole trip JSON, used both as the monitor for appends and as the object that receives
     * user_pictures.
     */
    final JSONObject userPicturesLock;

    ShareTask(TripShare owner, String errorMessage, int shareId, String pictureName,
              double latitude, double longitude, int publishFlag, int isMainFlag,
              int localId, long createdAtMillis, int isInTrip,
              int attractionPk, int mtripPoiId, int poiShareId, long dateMillis,
              JSONArray picturesArray, JSONObject userPicturesLock) {
        super(errorMessage);
        this.owner = owner;
        this.shareId = shareId;
        this.pictureName = pictureName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.publishFlag = publishFlag;
        this.isMainFlag = isMainFlag;
        this.localId = localId;
        this.createdAtMillis = createdAtMillis;
        this.isInTrip = isInTrip;
        this.attractionPk = attractionPk;
        this.mtripPoiId = mtripPoiId;
        this.poiShareId = poiShareId;
        this.dateMillis = dateMillis;
        this.picturesArray = picturesArray;
        this.userPicturesLock = userPicturesLock;
    }

        @Override
        public final void run() {

            try {

				/*
                 * A picture that already has a share id is not uploaded again;
                 * otherwise it is uploaded first. Its meta data is then added
                 * to the json.
                 */

                boolean uploaded = shareId > 0 || owner.uploadPicture(pictureName);

                if (uploaded) {

                    JSONObject picJsonObj = new JSONObject();
                    picJsonObj.put("name", pictureName);
                    // A value of -500 in either coordinate leaves both coordinates out of the
                    // entry.
                    if (latitude != -500 && longitude != -500) {
                        picJsonObj.put("longitude", longitude);
                        picJsonObj.put("latitude", latitude);
                    }
                    picJsonObj.put("publish", publishFlag == 1);
                    picJsonObj.put("isMain", isMainFlag == 0);

                    // Already shared pictures are referenced by share id only. Unshared ones carry
                    // their row id, creation time, trip flag and point-of-interest link.
                    if (shareId > 0) {
                        picJsonObj.put("id_share", shareId);
                    } else {
                        picJsonObj.put("id", localId);
                        picJsonObj.put("created_at", String.valueOf(createdAtMillis / 1000)); // Unix timestamp
                        picJsonObj.put("is_in_trip", isInTrip > 0);

                        // A guide POI id wins, then a shared user POI id, then the local
                        // attraction key; attractionPk 0 writes no poi_type. E.g. attractionPk 12,
                        // mtripPoiId 0, poiShareId 5 gives user_poi with poi_share_id 5.
                        if (attractionPk > 0 && mtripPoiId > 0) {
                            picJsonObj.put("poi_type", "mtrip_poi");
                            picJsonObj.put("poi_id", mtripPoiId);
                        } else if (attractionPk > 0) {
                            if (poiShareId > 0) {
                                picJsonObj.put("poi_type", "user_poi");
                                picJsonObj.put("poi_share_id", poiShareId);
                            } else {
                                picJsonObj.put("poi_type", "user_poi");
                                picJsonObj.put("poi_id", attractionPk);
                            }
                        }
                    }

                    // Millisecond values are divided by 1000 to give seconds; date goes out as a
                    // number while created_at above is a string.
                    picJsonObj.put("date", dateMillis / 1000);
                    picJsonObj.put("caption", owner.tripDao.getPictureCaption(pictureName));

                    // This locks the shared trip JSON, which is held in common by all tasks, so
                    // appends to the shared array are ordered against each other.
                    synchronized (userPicturesLock) {

                        picturesArray.put(picJsonObj);

                        synchronized (userPicturesLock) {
                            userPicturesLock.put("user_pictures", picturesArray);
                        }
                    }
                }

            } catch (Exception e) {
            }
        }

}
