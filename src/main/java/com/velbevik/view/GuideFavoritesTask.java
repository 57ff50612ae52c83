/*
 * Fetches a favorites list in the background with a FacebookLoginTask and flags the matching
 * attraction rows as favorites in the trip database. onPreExecute hides the no-item layout and
 * shows loading indicator 93; onPostExecute hides the indicator, then restarts the activity's
 * loader. loadFavorites reports 1 after processing a non-empty list, 0 for an empty list and -1
 * for a null list or any exception.
 */
package com.velbevik.view;

import android.os.AsyncTask;
import android.view.View;

import com.velbevik.data.FacebookLoginTask;
import com.velbevik.util.MtripUtils;
import com.quito.guide.R;

import org.json.JSONArray;
import org.json.JSONObject;

final class GuideFavoritesTask extends AsyncTask {
    final AbstractGuideBrowserListActivity activity;

    GuideFavoritesTask(AbstractGuideBrowserListActivity act) {
        this.activity = act;
    }

    @Override // android.os.AsyncTask
    protected final void onPreExecute() {
        // The activity may have no no-item layout, hence the null check.
        if (this.activity.noItemLayout != null) {
            this.activity.noItemLayout.setVisibility(View.INVISIBLE);
        }
        this.activity.showLoading(93);
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] params) {
        return loadFavorites();
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object res) {
        Integer result = (Integer) res;
        // Skipped entirely while the activity is finishing, which leaves indicator 93 showing.
        if (!this.activity.isFinishing()) {
            this.activity.hideLoading(93);
            // Only result 1 shows a toast; every outcome reloads through restartLoader.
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
                    // A positive poi_id is looked up in "zattraction" and flagged only if the
                    // returned key is positive; e.g. poi_id 42 mapping to row 7 flags row 7.
                    int poiId = obj.optInt("poi_id");
                    if (poiId > 0) {
                        int id = this.activity.tripDatabase.findPrimaryKey(poiId, "zattraction");
                        if (id > 0) {
                            this.activity.tripDatabase.setFavorite(true, id);
                        }
                    } else {
                        // optInt returns 0 when the key is absent, so an entry with neither key
                        // still looks up share id 0.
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
        task.close();
        return result;
    }
}
