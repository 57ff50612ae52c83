/*
 * Fetches a favorites list in the background through a FacebookLoginTask and marks each matching
 * attraction row as a favorite in the trip database, with loading indicator 93 shown from
 * onPreExecute until onPostExecute. loadFavorites returns 1 after processing a non-empty list, 0
 * for an empty one and -1 for a null list or any exception. onPostExecute shows a toast only for
 * 1, then restarts the activity's loader so the list picks up the new flags.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.data.FacebookLoginTask;
import com.velbevik.util.MtripUtils;
import com.quito.guide.R;

import org.json.JSONArray;
import org.json.JSONObject;

final class CouponFavoritesTask extends AsyncTask {
    final AbstractGuideBrowserCouponListActivity activity;

    CouponFavoritesTask(AbstractGuideBrowserCouponListActivity act) {
        this.activity = act;
    }

    @Override // android.os.AsyncTask
    protected final void onPreExecute() {
        this.activity.showLoading(93);
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] params) {
        return loadFavorites();
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object res) {
        Integer result = (Integer) res;
        // When the activity is finishing, the indicator is not hidden and the loader is not
        // restarted.
        if (!this.activity.isFinishing()) {
            this.activity.hideLoading(93);
            switch (result) {
                case 1:
                    MtripUtils.showShortToast(this.activity, R.string.Your_favorites_have_been_loaded);
                    break;
            }
            this.activity.restartLoader();
        }
    }

    private Integer loadFavorites() {
        FacebookLoginTask task = null;
        Integer result;
        try {
            task = new FacebookLoginTask(this.activity.getApplicationContext(), this.activity.getTripDao());
            JSONArray results = task.getFavorites(this.activity.getApplicationContext());
            if (results == null) {
                result = -1;
            } else if (results.length() <= 0) {
                result = 0;
            } else {
                for (int i = 0; i < results.length(); i++) {
                    JSONObject obj = results.getJSONObject(i);
                    // optInt yields 0 for a missing or non-numeric key, so an entry without a
                    // positive poi_id falls to the user_poi_id branch; e.g. poi_id 42 is mapped to
                    // its local key and marked only if that key is positive.
                    int poiId = obj.optInt("poi_id");
                    if (poiId > 0) {
                        int id = this.activity.tripDatabase.findPrimaryKey(poiId, "zattraction");
                        if (id > 0) {
                            this.activity.tripDatabase.setFavorite(true, id);
                        }
                    } else {
                        int userPoiId = obj.optInt("user_poi_id");
                        if (userPoiId >= 0) {
                            int userId = this.activity.tripDatabase.getIdByShareIdBound(userPoiId, "zattraction");
                            if (userId > 0) {
                                this.activity.tripDatabase.setFavorite(true, userId);
                            }
                        }
                    }
                }
                result = 1;
            }
        } catch (Exception e) {
            if (task != null) {
                task.close();
            }
            return -1;
        } catch (Throwable th) {
            if (task != null) {
                task.close();
            }
            throw th;
        }
        // Reached only after a normal run, where the constructor succeeded, so task is non-null.
        task.close();
        return result;
    }
}
