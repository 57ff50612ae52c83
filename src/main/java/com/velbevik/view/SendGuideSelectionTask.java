/*
 * Sends the pending guide ids through a login call on a background thread and then opens the
 * refreshed trip. onPreExecute shows loading dialog 95, which onPostExecute hides before it
 * navigates or reports no network. The failure codes -500, -501 and -502 cause up to two resends
 * through the activity's retryCount, and after that an error message. Every other status leads to
 * the trip.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.Navigator;
import com.velbevik.data.FacebookLoginTask;
import com.velbevik.data.VoyageImporter;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

final class SendGuideSelectionTask extends AsyncTask
{
    final GuideVoyageSelectionActivity activity;

    @Override
    protected final Object doInBackground(Object params[])
    {
        return authenticate();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // authenticate always returns a non-null Integer, so the cast and unboxing cannot fail.
        Integer status = (Integer)result;
        super.onPostExecute(status);
        if(activity.isFinishing())
            return;
        // authenticate itself produces only -501 or -2000, so -500 and -502 can only come from
        // refreshVoyage.
        if(status.intValue() == -500 || status.intValue() == -501 || status.intValue() == -502)
        {
            // With no network the counter is left as it is, so a later send continues the same
            // retry count.
            if(!StringUtils.isNetworkAvailable(activity.getApplicationContext()))
            {
                activity.hideLoading(Integer.valueOf(95).intValue());
                MtripUtils.showShortToast(activity, R.string.No_network_is_detected);
                return;
            }
            // With the counter at 0 or 1 the request is resent, so one send can make three
            // attempts before the counter returns to 0 and an error is shown.
            if(activity.retryCount < 2)
            {
            	activity.retryCount++;
                GuideVoyageSelectionActivity.startAuthentication(activity);
                return;
            }
            activity.retryCount = 0;
            if(status.intValue() == -501 || status.intValue() == -502)
            {
                activity.showErrorMessage(R.string.An_error_has_occured__please_try_later);
                return;
            } else
            {
                activity.showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
                return;
            }
        } else
        {
            // This branch also covers -2000, so a login that does not return 202 still leads to
            // the trip.
            activity.hideLoading(Integer.valueOf(95).intValue());
            Navigator.getInstance().startTripFromDao(activity, activity.getMainDao());
            return;
        }
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
        // Dialog id 95 must match the hideLoading calls in onPostExecute.
        activity.showLoading(Integer.valueOf(95).intValue());
    }

    /**
     * The voyage is refreshed only when the login returns 202. Any other status gives -2000; an
     * exception gives -501, a failure.
     */
    private Integer authenticate()
    {
        try
        {
            FacebookLoginTask facebooklogintask = new FacebookLoginTask(activity.getApplicationContext(), activity.getMainDao());
            int loginStatus = facebooklogintask.login(activity.getMainDao().getMainGuideName(), activity.pendingIds);
            // The activity's pending ids are read directly from the background thread.
            if(loginStatus == 202)
                return Integer.valueOf(VoyageImporter.refreshVoyage(activity.getMainDao().getMainGuideName(), activity, facebooklogintask));
        }
        catch(Exception exception) { return Integer.valueOf(-501); }
        return Integer.valueOf(-2000);
    }

    SendGuideSelectionTask(GuideVoyageSelectionActivity guidevoyageselectionactivity)
    {
        super();
        activity = guidevoyageselectionactivity;
    }
}
