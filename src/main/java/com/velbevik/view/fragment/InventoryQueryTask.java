/*
 * Checks in the background whether the app package's purchase is active, after a menu row is
 * tapped, and acts on the answer. onPreExecute shows a loading indicator on the hosting activity.
 * doInBackground turns the repository's answer into a status code through fetchStatus.
 * onPostExecute runs only while the activity still exists: on 200 it resets the offline-map
 * preferences and restarts at the splash screen, on -504 or -505 it shows a message built from the
 * app package, and otherwise it shows a generic error. The fragment and activity are reached each
 * time through holder.adapter.fragment.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.billing.util.RouteRepository;
import com.velbevik.billing.util.RouteResult;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractInAppActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.Navigator;
import com.quito.guide.R;

/**
 * Holds the tapped row's holder, which is its only route to the fragment and activity.
 */
final class InventoryQueryTask extends AsyncTask<Void, Void, Integer>
{
    final MenuItemViewHolder holder;



    InventoryQueryTask(final MenuItemViewHolder holder)
    {
        super();

        this.holder = holder;
    }



    private Integer fetchStatus()
    {
        /*
         * Queries the purchase state of the app package: 200 if active, -504 if not active,
         * -505 if the query gave no result, -500 on any other error.
         */
        int result;

        try
        {
            // This runs off the main thread. If the activity is null or is not an
            // AbstractInAppActivity, the exception is caught below and the result is -500.
            final RouteRepository repository = ((AbstractInAppActivity) holder.adapter.fragment.getActivity()).queryInventory();

            if (repository != null)
            {
                final Context context = holder.adapter.fragment.getActivity().getApplicationContext();
                // The route is looked up by the package name that AppConfig reports for this app.
                final RouteResult routeResult = repository.fetchRoute(AppConfig.getInstance(context).getAppPackage(context));

                if (routeResult == null)
                {
                    // error
                    result = -505;
                } else
                {
                    // A status of 0 is the only value treated as an active purchase; any other
                    // value gives -504.
                    if (routeResult.getStatus() == 0)
                    {
                        // purchase active
                        result = 200;
                    } else
                    {
                        // purchase not active
                        result = -504;
                    }
                }
            } else
            {
                result = -500;
            }
        } catch (final Exception exc)
        {
            result = -500;
        }

        return result;
    }



    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Integer doInBackground(final Void... params)
    {
        return fetchStatus();
    }



    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(final Integer result)
    {
        super.onPostExecute(result);

        // Touching the fragment's activity after it is gone would fail, so nothing at all runs in
        // that case.
        if (holder.adapter.fragment.isActivityGone() == false)
        {
            // Called for every outcome, before the result is examined.
            holder.adapter.fragment.showErrorDialog();
            // A null result and -500 share the generic error. For example, a ClassCastException in
            // fetchStatus gives -500 and ends in the else branch.
            if (result != null && result != -500)
            {
                if (result == 200)
                {
                    // Only reached for 200: the offline-map reset comes before the splash screen
                    // restarts.
                    AppPreferences.resetOfflineMap(holder.adapter.fragment.getActivity().getApplicationContext());
                    Navigator.getInstance().startSplashScreen(holder.adapter.fragment.getActivity());
                } else
                {
                    // Both -504 (not active) and -505 (no route) reach this branch and show the
                    // same message.
                    final Context context = holder.adapter.fragment.getActivity().getApplicationContext();
                    holder.adapter.fragment.showMessage(AppConfig.getInstance(context).getAppPackage(context));
                }
            } else
            {
                ((AbstractMtripActivity) holder.adapter.fragment.getActivity()).showMessage(R.string.An_error_has_occured__please_try_later);
            }
        }
    }



    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        ((AbstractMtripActivity) holder.adapter.fragment.getActivity()).showLoading(95);
    }
}
