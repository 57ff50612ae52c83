/*
 * Loads the user's saved favorites in the background and marks the matching attractions as
 * favorites in the trip database, then refreshes the owning list screen. onPreExecute hides the
 * empty view and shows the loading indicator, doInBackground runs syncFavorites off the UI thread,
 * and onPostExecute hides the same indicator and reloads the list. The activity's trip database is
 * written from the background thread, while its views are touched only in the pre and post
 * callbacks.
 */
package com.velbevik.view;

import android.os.AsyncTask;
import android.view.View;

import com.velbevik.data.FacebookLoginTask;
import com.velbevik.util.MtripUtils;
import com.quito.guide.R;

import org.json.JSONArray;
import org.json.JSONObject;

final class FavoritesLoadTask extends AsyncTask<Object, Object, Integer> {
    final AbstractGuideBrowserCheckInModeListActivity activity;

    FavoritesLoadTask(AbstractGuideBrowserCheckInModeListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Integer doInBackground(final Object[] params) {
        return syncFavorites();
    }

    @Override
    protected final void onPostExecute(final Integer result) {
        // Nothing is touched once the activity is finishing; otherwise the list is reloaded for
        // every result, and only the success code 1 adds a toast.
        if (!activity.isFinishing()) {
            activity.hideLoading(93);

            switch (result) {
                case 1:
                    MtripUtils.showShortToast(activity, R.string.Your_favorites_have_been_loaded);
                    break;
                default:
                    break;
            }

            activity.reloadList();
        }
    }

    // Returns -1 on error, 0 when no favorites were found and 1 when they were loaded.
    private Integer syncFavorites() {
        // Declared outside the try so the finally block can close it whether the fetch returns
        // early, completes or throws.
        FacebookLoginTask facebookLoginTask = null;
        try {
            facebookLoginTask = new FacebookLoginTask(activity.getApplicationContext(), activity.getTripDao());
            final JSONArray favorites = facebookLoginTask.getFavorites(activity.getApplicationContext());
            if (favorites == null) {
                return -1;
            }
            if (favorites.length() <= 0) {
                return 0;
            }
            int itemId;
            JSONObject fav;
            for (int i = 0; i < favorites.length(); i++) {
                fav = favorites.getJSONObject(i);
                // optInt gives 0 for a missing key, so an entry such as {"user_poi_id":7} fails
                // this test and is looked up by share id instead; ids that map to no local row (0
                // or less) are skipped.
                if ((itemId = fav.optInt("poi_id")) > 0) {
                    itemId = activity.tripDatabase.findPrimaryKey(itemId, "zattraction");
                    if (itemId > 0) {
                        activity.tripDatabase.setFavorite(true, itemId);
                    }
                } else if ((itemId = fav.optInt("user_poi_id")) >= 0) {
                    itemId = activity.tripDatabase.getIdByShareIdBound(itemId, "zattraction");
                    if (itemId > 0) {
                        activity.tripDatabase.setFavorite(true, itemId);
                    }
                }

            }
            return 1;
        } catch (final Exception e) {
            return -1;
        } finally {
            if (facebookLoginTask != null) {
                facebookLoginTask.close();
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        if (activity.noItemLayout != null) {
            activity.noItemLayout.setVisibility(View.INVISIBLE);
        }
        activity.showLoading(93);
    }
}
