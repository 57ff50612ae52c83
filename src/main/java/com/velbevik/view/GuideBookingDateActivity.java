/*
 * Booking-date screen: the two-date fragment is pre-filled with the stored check-in and check-out
 * times. The next button's listener gets the fragment and the intent's "LINK_KEY" link, and the
 * POI name view shows the "facebook-session" extra.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.widget.TextView;

import com.velbevik.view.component.calendar.TowDateFragment;
import com.quito.guide.R;

public class GuideBookingDateActivity extends AbstractMtripActivity {

    @Override
    protected final void handleBack() {
        finish();
    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.guide_booking_date);
        final String link = getIntent().getStringExtra("LINK_KEY");
        final TowDateFragment fragment = (TowDateFragment) getSupportFragmentManager().findFragmentById(R.id.dateFragment);
        findViewById(R.id.nextBtn).setOnClickListener(new BookingDatesNextClickListener(this, fragment, link));

        // -1 is the value passed on when no date has been stored under a key.
        final long arrivalTime = settings.getLong("CHECKING", -1L);
        final long departureTime = settings.getLong("CHECKOUT", -1L);

        fragment.updateDates(arrivalTime, departureTime, getApplicationContext());

        TextView poiNameTv = (TextView) findViewById(R.id.poiNameTv);
        poiNameTv.setText(getIntent().getStringExtra("facebook-session"));
    }
}
