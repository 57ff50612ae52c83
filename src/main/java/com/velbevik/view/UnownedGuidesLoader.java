/*
 * Supplies GuideVoyageSelectionActivity with the guides it does not own yet, through the support
 * loader framework. Each start forces a new background load. That load gets the GuideStore
 * instance for the app name and asks it for unowned guides, checked against the main DAO.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.data.GuideStore;
import com.velbevik.model.MapDescriptor;
import com.quito.guide.R;

import java.util.ArrayList;

/**
 * Loads the guides the trip does not own. A failure gives null, which onLoadFinished treats as an
 * empty list.
 */
final class UnownedGuidesLoader extends AsyncTaskLoader<ArrayList<MapDescriptor>>
{
    final GuideVoyageSelectionActivity activity;

    @Override
    public final ArrayList<MapDescriptor> loadInBackground()
    {
        return loadGuides();
    }

    @Override
    protected final void onStartLoading()
    {
        super.onStartLoading();
        // forceLoad runs on every start, so results are never cached between starts.
        forceLoad();
    }

    private ArrayList<MapDescriptor> loadGuides()
    {
        Context context = activity.getApplicationContext();
        // Stays null if any step below throws.
        ArrayList<MapDescriptor> arraylist = null;
        try
        {
        	// This field is written from the background thread here.
        	activity.scrolling = true;
            // Runs after scrolling has been set to true. Nothing here sets it back, on success or
            // on failure.
            GuideStore guidestore = GuideStore.getInstance(context, activity.getString(R.string.app_name));
            arraylist = guidestore.getUnownedGuides(activity.getApplicationContext(), activity.getMainDao());
        }
        catch(Exception exception) { }
        return arraylist;
    }

    UnownedGuidesLoader(GuideVoyageSelectionActivity guidevoyageselectionactivity, Context context)
    {
        super(context);
        activity = guidevoyageselectionactivity;
    }
}
