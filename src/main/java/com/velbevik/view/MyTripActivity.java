/*
 * Sets up the screen in initServices after the base setup, then sends each of the four buttons
 * through the shared Navigator. Trip Genius is started with request code 30, and onActivityResult
 * matches that same code to move on to the trip or map once an itinerary is made. Back leads to
 * the guide screen instead of simply closing this one.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.view.fragment.ToolBarFragment;
import com.quito.guide.R;

/**
 * Home of the "My Trip" tab when there is no current itinerary: the ways to make one (suggested
 * itineraries, places added one by one, Trip Genius, a saved itinerary).
 */
public class MyTripActivity extends AbstractMtripActivity implements View.OnClickListener {

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        trackScreenChecked("ItineraryHome", true);
        setContentView(R.layout.my_trip_activity);
        getTripDao();

        // One listener, this activity, serves all four buttons, and onClick tells them apart by
        // view id. A new button therefore needs both a listener here and a case in onClick.
        findViewById(R.id.suggestedItinerariesBtn).setOnClickListener(this);
        findViewById(R.id.addOneByOneBtn).setOnClickListener(this);
        findViewById(R.id.tripGeniusBtn).setOnClickListener(this);
        findViewById(R.id.loadItineraryBtn).setOnClickListener(this);

        // The layout must hold a fragment with id toolbarFragment; findFragmentById returns null
        // otherwise and selectTab would then throw.
        ToolBarFragment toolBarFragment = (ToolBarFragment) getSupportFragmentManager().findFragmentById(
                R.id.toolbarFragment);
        toolBarFragment.selectTab(R.id.myTripRL);
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.suggestedItinerariesBtn:
                Navigator.getInstance().startSuggestedItinerary(this);
                break;
            case R.id.addOneByOneBtn:
                Navigator.getInstance().startItineraryEditor(this, true);
                break;
            case R.id.tripGeniusBtn:
                // Code 30: Trip Genius answers here when the itinerary is made.
                Navigator.getInstance().startTripGenius(this, false, 30);
                break;
            case R.id.loadItineraryBtn:
                Navigator.getInstance().startLoadTrip(this, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match. Any other result from Trip Genius leaves
        // this screen as it is.
        if (requestCode == 30 && resultCode == RESULT_OK) {
            Navigator.getInstance().startTripOrMap((Context) this, true);
        }
    }

    @Override
    protected final void handleBack() {
        Navigator.getInstance().startGuide((Context) this);
    }
}
