/*
 * Shows a dialog listing cities or city areas and applies the user's pick as the app's main
 * region. A loader with id 0 fetches the rows off the UI thread, and onLoadFinished wraps them in
 * a CityAreaAdapter, which reads the textColor set in onCreateView. A click on one of two fixed
 * ids opens another app. Any other row is applied in an AsyncTask that updates the DAO and map
 * preferences, then notifies an AreaSelectionCallback host and the target fragment and dismisses.
 * The listView and adapter fields are shared by the loader callbacks and the click handler.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velbevik.dao.TripDao;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractGeneralMtripMapViewActivity;
import com.velbevik.view.GuideBrowserListActivity;
import com.velbevik.view.LocateOnMapActivity;
import com.velbevik.view.LocatePOIOnMapActivity;
import com.velbevik.view.LocatePOIOnMapSKActivity;
import com.velbevik.view.MapViewActivity;
import com.velbevik.view.MapViewRoutingActivity;
import com.velbevik.view.MapViewSKRoutingActivity;
import com.velbevik.view.TripActivity;
import com.velbevik.view.TripMapActivity;
import com.velbevik.view.component.AreaSelectionCallback;
import com.quito.guide.R;

import java.util.ArrayList;

public final class EditNameFragment extends BaseDialogFragment implements
        LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener
{
    /**
     * Set in onCreateView; the loader callbacks check it for null, so a load that finishes without
     * a view changes nothing.
     */
    protected ListView listView;

    /**
     * Replaced by a new CityAreaAdapter on each finished load and cleared on reset; onItemClick
     * reads rows from it by position.
     */
    private ArrayAdapter<FilterListItem> adapter;

    /**
     * Read by CityAreaAdapter when it inflates a row, so it is set in onCreateView before the
     * loader that creates the adapter starts.
     */
    protected int textColor;

    /**
     * data is the list from loadItems, or null when loading threw. It is shown only while the view
     * exists and the activity is present; otherwise the result is dropped.
     */
    @Override
    public final void onLoadFinished(final Loader loader, final Object data)
    {
        final ArrayList<FilterListItem> entries = (ArrayList<FilterListItem>) data;
        if (listView != null && !isActivityGone())
        {
            adapter = new CityAreaAdapter(this, entries, getActivity().getApplicationContext());
            listView.setAdapter(adapter);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.city_area_filter_list, container);
        textColor = getResources().getColor(R.color.mainGreenColor);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // Loader id 0 must match the destroyLoader call in onDestroy; initLoader reuses an
        // existing loader with that id instead of starting a second one.
        getLoaderManager().initLoader(0, null, this);
        return view;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // Destroying loader 0 stops further load callbacks into this fragment once it is gone.
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long targetId)
    {
        // These two entries open a separate city guide app, or its store page when it is not installed
        if (targetId == 2131165964)
        {
            // targetId is the value CityAreaAdapter.getItemId returned for the row. A failure to
            // launch the app or open the store page is swallowed, so the dialog still closes
            // below.
            try
            {
                String packageName = "com.example.guide.tripoli";
                if (StringUtils.isPackageInstalled(packageName,getActivity().getApplicationContext()))
                {
                    StringUtils.launchApp(packageName, getActivity(),true);
                }
                else
                {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
                }
            }
            catch (Exception e)
            {
            }
            // Reached whether or not the launch worked, so the dialog closes for these entries
            // either way.
            try
            {
                dismiss();
            }
            catch (Exception e)
            {
                dismiss();
            }
        }
        else if (targetId == 2131165302)
        {
            // Same handling as the entry above, with a different package name.
            try
            {
                String packageName = "com.example.guide.benghazi";
                if (StringUtils.isPackageInstalled(packageName,getActivity().getApplicationContext()))
                {
                    StringUtils.launchApp(packageName, getActivity(),true);
                }
                else
                {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
                }
            }
            catch (Exception e)
            {
            }
            try
            {
                dismiss();
            }
            catch (Exception e)
            {
                dismiss();
            }
        }
        else
        {
            try
            {
                // position indexes the adapter's current rows; a null row closes the dialog
                // without changing any setting.
                final FilterListItem item = adapter.getItem(position);
                if (item == null)
                {
                    dismiss();
                    return;
                }

                // computeResult runs on a worker thread and onPostExecute on the UI thread. item
                // is captured at click time, so the task applies the row that was picked even if
                // the adapter is replaced meanwhile.
                new AsyncTask() {
                    @Override
                    protected final Object doInBackground(final Object[] params)
                    {
                        return computeResult();
                    }

                    @Override
                    protected final void onPostExecute(final Object result)
                    {
                        // computeResult returns only TRUE or FALSE, so unboxing r cannot fail; on
                        // FALSE nothing below runs and the dialog stays open.
                        final Boolean r = (Boolean) result;
                        super.onPostExecute(r);
                        if (r && !isActivityGone())
                        {
                            try
                            {
                                // The parent fragment takes precedence over the activity, and at
                                // most one host is told.
                                if (getParentFragment() instanceof AreaSelectionCallback)
                                {
                                    ((AreaSelectionCallback) getParentFragment()).onAreaSelected();
                                }
                                else if (getActivity() instanceof AreaSelectionCallback)
                                {
                                    ((AreaSelectionCallback) getActivity()).onAreaSelected();
                                }
                                // The target fragment receives RESULT_OK with the picked subtitle
                                // under title_key. If no target fragment was set,
                                // getTargetFragment returns null, the call throws, and the catch
                                // only dismisses.
                                final Intent intent = new Intent();
                                intent.putExtra("title_key", item.subtitle);
                                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                                dismiss();
                            }
                            catch (Exception e)
                            {
                                dismiss();
                            }
                        }
                    }

                    // Returns TRUE only when every DAO and preference step below completes; any
                    // exception makes it FALSE.
                    private Boolean computeResult()
                    {
                        Boolean result = Boolean.FALSE;
                        try
                        {
                            MapRegion c = null;
                            // The path depends on sortOrder. At zero or below, the region is
                            // looked up first and its selection fields are stored, then
                            // setDefaultFlag runs. For a positive value, the row's flagged and
                            // sortOrder are stored first and the region is looked up afterwards. A
                            // null region in the first path fails at its field access and ends in
                            // FALSE.
                            if (item.sortOrder <= 0)
                            {
                                c = getPrimaryDao().findBox(false, false, false, false);
                                getPrimaryDao().setMainCityOrArea(c.isSelected, c.subregionId);
                                getPrimaryDao().setDefaultFlag();
                            }
                            else
                            {
                                getPrimaryDao().setMainCityOrArea(item.flagged, item.sortOrder);
                                c = getPrimaryDao().findBox(false, false, false, false);
                            }
                           
                            // Mode, zoom, latitude and longitude preferences are reset here,
                            // before the per-screen keys are rewritten in the loop.
                            AppPreferences.setMapMode(2, -1, getActivity().getApplicationContext());
                            
                            AppPreferences.resetZoom(getActivity().getApplicationContext());
                            AppPreferences.setLatitude(-1.0, 2, getActivity().getApplicationContext());
                            AppPreferences.setLongitude(-1.0, 2, getActivity().getApplicationContext());

                            // The returned instance is not kept; the call comes before the static
                            // getAppName, whose value goes into every key built in the loop.
                            AppConfig.getInstance(getActivity().getApplicationContext());
                            String appName = AppConfig.getAppName();

                            AppPreferences prefs = AppPreferences.getInstance(getActivity().getApplicationContext());

                            // Screens whose saved map position is replaced; each key is built from
                            // appName and the screen's class.
                            Class[] classes = new Class[] {
                            	MapViewActivity.class
                            	,MapViewRoutingActivity.class
                            	,LocatePOIOnMapActivity.class
                            	,LocateOnMapActivity.class
                            	,TripMapActivity.class
                            	,GuideBrowserListActivity.class
                            	,MapViewSKRoutingActivity.class
                            	,LocatePOIOnMapSKActivity.class
                            	,TripActivity.class
                            	,LocateOnMapActivity.class 
                            };

                            // Drop each map screen's saved position and store the new region's center instead
                            for (Class clazz : classes)
                            {
                                prefs.removeKeys(AbstractGeneralMtripMapViewActivity.buildLatitudeKey(appName, clazz),
                                        AbstractGeneralMtripMapViewActivity.buildLongitudeKey(appName, clazz),
                                        AbstractGeneralMtripMapViewActivity.buildZoomLevelKey(appName, clazz));
                                
                                // When no region was found or it has no center, only the key
                                // removal above takes effect for that screen.
                                if (c != null)
                                {
                                    org.pellatec.track.GeoPoint p = c.getCenter();
                                    if (p != null)
                                    {
                                        // Coordinates are narrowed to float for storage, and the
                                        // region's gridX is stored under the zoom key.
                                        prefs.putFloat(AbstractGeneralMtripMapViewActivity.buildLatitudeKey(appName, clazz), (float) p.latitude);
                                        prefs.putFloat(AbstractGeneralMtripMapViewActivity.buildLongitudeKey(appName, clazz), (float) p.longitude);
                                        prefs.putInt(AbstractGeneralMtripMapViewActivity.buildZoomLevelKey(appName, clazz), c.gridX);
                                    }
                                }
                            }
                            result = Boolean.TRUE;
                        }
                        catch (Exception e)
                        {
                            result = Boolean.FALSE;
                        }
                        return result;
                    }
                }.execute();
            }
            catch (Exception e)
            {
                // Covers a failure while reading the row or starting the task; the dialog closes
                // without the task's changes.
                dismiss();
            }
        }

    }

    /**
     * Each start of the loader calls forceLoad, so no result is cached between starts and every
     * start queries the DAO again.
     */
    @Override
    public final Loader<ArrayList<FilterListItem>> onCreateLoader(final int targetId, final Bundle args)
    {
        return new AsyncTaskLoader<ArrayList<FilterListItem>>(getActivity()) {
            @Override
            protected final void onStartLoading()
            {
                super.onStartLoading();
                forceLoad();
            }

            @Override
            public final ArrayList<FilterListItem> loadInBackground()
            {
                return loadItems();
            }

            // Returns null when anything throws; onLoadFinished then receives null as its data.
            private ArrayList<FilterListItem> loadItems()
            {
                ArrayList<FilterListItem> result = null;
                try
                {
                    boolean enabled = false;
                    // enabled comes from the parent fragment's hasSelection, else from the
                    // activity's, and stays false when neither implements AreaSelectionCallback.
                    if (getParentFragment() instanceof AreaSelectionCallback)
                    {
                        enabled = ((AreaSelectionCallback) getParentFragment()).hasSelection();
                    }
                    else if (getActivity() instanceof AreaSelectionCallback)
                    {
                        enabled = ((AreaSelectionCallback) getActivity()).hasSelection();
                    }
                    TripDao dao = EditNameFragment.this.getPrimaryDao();
                	
                	// The DAO's cityAreaMode chooses area rows or city rows; both calls receive
                	// null and the enabled flag.
                	if (dao.cityAreaMode)
                		result = dao.loadCityAreas(null, enabled);
                	else
                		result = dao.loadCities(null, enabled);

                }
                catch (Exception e)
                {
                }
                return result;
            }

        };
    }

    @Override
    public final void onLoaderReset(final Loader loader)
    {
        // Unhooks the adapter so the list stops showing rows from the reset loader, and clears the
        // field so onItemClick no longer reads them.
        if (listView != null && !isActivityGone())
        {
            listView.setAdapter(null);
            adapter = null;
        }
    }
}
