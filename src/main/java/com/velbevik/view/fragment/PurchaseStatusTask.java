/*
 * Checks in the background whether the guide purchase is recorded, then acts on the UI thread.
 * Loading is shown before the check, and the inventory is queried through the host activity off
 * the UI thread. The outcome becomes a status code that chooses between an error message, a reset
 * and restart, or the upgrade message.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.Navigator;
import com.velbevik.billing.util.RouteRepository;
import com.velbevik.billing.util.RouteResult;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractInAppActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

final class PurchaseStatusTask extends AsyncTask<Void, Void, Integer> {
    final AlreadyBoughtClickListener listener;

    PurchaseStatusTask(AlreadyBoughtClickListener clickListener){
        listener = clickListener;
    }

    @Override
    protected final Integer doInBackground(Void... params) {
        return requestStatus();
    }

    @Override
    protected final void onPostExecute(Integer status) {
        super.onPostExecute(status);
        // Every branch below needs the activity, so nothing runs once it is gone. showErrorDialog
        // is called for every status before the branch.
        if (!listener.fragment.isActivityGone()) {
            listener.fragment.showErrorDialog();

            // requestStatus returns -500 when an exception is thrown or the inventory is null; a
            // null status is handled the same way.
            if(status == null || status == -500){
                ((AbstractMtripActivity)listener.fragment.getActivity()).showErrorMessage(R.string.An_error_has_occured__please_try_later);
            }else if(status == 200){
                // Status 200 means the route result reported 0. Offline map preferences are reset,
                // and the app restarts from the splash screen.
                AppPreferences.resetOfflineMap(listener.fragment.getActivity().getApplicationContext());
                Navigator.getInstance().startSplashScreen(listener.fragment.getActivity());
            }else {
                Context context = listener.fragment.getActivity().getApplicationContext();
                AppConfig.getInstance(context);
                listener.fragment.showMessage(AppConfig.getAppPackage(context));
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the host must be an
        // AbstractMtripActivity.
        super.onPreExecute();
        ((AbstractMtripActivity)listener.fragment.getActivity()).showLoading(95);
    }

    /**
     * Runs on the background thread. The host must be an AbstractInAppActivity, otherwise the cast
     * throws and the catch yields -500. Example: a result with status 0 gives 200, and a result
     * with status 7 gives -504.
     */
    private Integer requestStatus(){
        try {
            AbstractInAppActivity activity = (AbstractInAppActivity) listener.fragment.getActivity();
            RouteRepository inventory = activity.queryInventory();

            if (inventory != null) {
                Context context = listener.fragment.getActivity().getApplicationContext();
                AppConfig.getInstance(context);
                RouteResult result = inventory.fetchRoute(AppConfig.getAppPackage(context));

                if (result == null) {
                    return -505;
                }
                return (result.getStatus() == 0)? 200 : -504;
            }
        }catch (Exception e){
            // any failure is reported as a generic error below
        }
        // Reached when any exception is caught or queryInventory returns null.
        return -500;
    }
}
