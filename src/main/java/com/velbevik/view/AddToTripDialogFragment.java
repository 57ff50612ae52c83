/*
 * A dialog for adding one point of interest to the current trip on a chosen day and period.
 * onCreateView inflates the layout, reuses or adds a TripDateFragment child, and loads the POI
 * whose id is stored in preferences under the getCategory key. It then starts LoadPoiListTask to
 * fill the period radio group and wires the cancel and add buttons. The five key methods build
 * preference keys from a prefix, the runtime class name and the app name, so different classes and
 * apps get different keys. On dismiss, the stored POI id is removed.
 */
package com.velbevik.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.velbevik.model.PointOfInterest;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.calendar.TripDateFragment;
import com.velbevik.view.fragment.BaseDialogFragment;
import com.quito.guide.R;

// Referenced classes of package com.velbevik.view:
//            LocalizedLabels, LoadPoiListTask, AddToTripCancelListener, AddToTripClickListener

public class AddToTripDialogFragment extends BaseDialogFragment
    implements LocalizedLabels
{

    public AddToTripDialogFragment()
    {
    }

    @Override
    public final String getCurrentSubjectKey()
    {
        String className = getClass().getName();
        AppConfig.getInstance(getActivity().getApplicationContext());
        // Example: for this class the key is
        // KY_CURRENT_SUBJECT_com.velbevik.view.AddToTripDialogFragment_ followed by the app name.
        // The getInstance call before it keeps no return value.
        return (new StringBuilder("KY_CURRENT_SUBJECT_")).append(className).append("_").append(AppConfig.getAppName()).toString();
    }

    @Override
    public final String getSubtitle()
    {
        String className = getClass().getName();
        AppConfig.getInstance(getActivity().getApplicationContext());
        return (new StringBuilder("KY_MAP_MODE_")).append(className).append("_").append(AppConfig.getAppName()).toString();
    }

    @Override
    public final String getCategory()
    {
        String className = getClass().getName();
        AppConfig.getInstance(getActivity().getApplicationContext());
        return (new StringBuilder("id_poi_key_of_br_")).append(className).append("_").append(AppConfig.getAppName()).toString();
    }

    @Override
    public final String getPositionKey()
    {
        String className = getClass().getName();
        AppConfig.getInstance(getActivity().getApplicationContext());
        return (new StringBuilder("CURRENT_POSITION_POI_")).append(className).append("_").append(AppConfig.getAppName()).toString();
    }

    @Override
    public final String getHint()
    {
        String className = getClass().getName();
        AppConfig.getInstance(getActivity().getApplicationContext());
        return (new StringBuilder("KY_HAS_VIEW_PAGER_")).append(className).append("_").append(AppConfig.getAppName()).toString();
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface)
    {
        // The preferences need the activity's context, so the removal is skipped when the activity
        // is gone.
        if (!isActivityGone())
        {
            // Removes the POI id that onCreateView read under the same key, so a later opening
            // does not find this one.
            AppPreferences.getInstance(getActivity().getApplicationContext()).remove(getCategory());
        }
        super.onDismiss(dialoginterface);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.add_to_trip_pop_up_new, viewgroup);
        FragmentManager fragmentmanager = getChildFragmentManager();
        // The child is looked up by the class's toString tag first, so after a recreation the
        // existing TripDateFragment is reused instead of a second copy being added.
        Fragment fragment = fragmentmanager.findFragmentByTag(TripDateFragment.class.toString());
        TripDateFragment tripdatefragment;
        if (fragment == null)
        {
            tripdatefragment = new TripDateFragment();
            fragmentmanager.beginTransaction().add(R.id.tripDateFL, tripdatefragment, TripDateFragment.class.toString()).commit();
        } else
        {
            tripdatefragment = (TripDateFragment)fragment;
        }
        RadioGroup radiogroup = (RadioGroup)view.findViewById(R.id.periodRG);
        // getInt on the category key yields the POI id. The details load on the calling thread
        // here, while the period list loads in the background task below.
        PointOfInterest pointofinterest = getPrimaryDao().loadAttractionDetails(AppPreferences.getInstance(getActivity().getApplicationContext()).getInt(getCategory()));
        (new LoadPoiListTask(this, layoutinflater, radiogroup, pointofinterest)).execute(new Void[0]);
        view.findViewById(R.id.cancelBtn).setOnClickListener(new AddToTripCancelListener(this));
        View addButton = view.findViewById(R.id.addToTheTripBtn);
        // The add listener gets the same date fragment, radio group and POI as this dialog, so a
        // click reads the day and period chosen here.
        addButton.setOnClickListener(new AddToTripClickListener(this, tripdatefragment, radiogroup, pointofinterest, addButton));
        return view;
    }
}
