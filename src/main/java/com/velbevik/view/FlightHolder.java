/*
 * Displays one flight line of the voyage list and reacts to taps on it. The activity supplies the
 * cursor column indexes and the date and time formats. bind copies one cursor row into the views
 * and keeps the voyage id, cities, departure date and check-in link in fields that the click
 * handler later reads. A tap on the check-in button opens the check-in link, and a tap anywhere
 * else on the row opens the transport detail dialog for the voyage.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.dao.services.FlightCheckingIntentService;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontManager;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.fragment.TransportDetailFragment;
import com.quito.guide.R;

/**
 * View holder for <code>flights</code> lines in {@link GuideVoyageActivity#voyageList}.
 */
final class FlightHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * The main activity.
     */
    final GuideVoyageActivity activity;
    public final TextView departureView;
    public final TextView arrivalView;
    public final TextView dateView;
    public final TextView iconView;
    public final TextView timeDepartureView;
    public final View flightCheckingLayout;
    public final TextView flightTimeDepartureView;

    /**
     * Set by bind from the id column; onClick uses it to look up the booking position.
     */
    public int voyageId;

    /**
     * The departure city.
     */
    private String departureCity;

    /**
     * The arrival city.
     */
    private String arrivalCity;

    /**
     * An URL used to check in online.
     */
    private String flightCheckUrl;
    /**
     * The flight check time.
     */
    private long flightCheckTime;

    /**
     * Departure time after AppUtils.shiftTimeZone; also the fallback check-in time when the row
     * has none.
     */
    private long departureDate;

    /**
     * Constructor
     * @param activity the activity.
     * @param row the row view.
     */
    public FlightHolder(final GuideVoyageActivity activity, final View row) {
        super(row);

        this.activity = activity;

        // Both the row and the check-in button send clicks to onClick, which tells them apart by
        // view id.
        row.setOnClickListener(this);
        row.setTag(this);
        this.departureView = (TextView) row.findViewById(R.id.departureTV);
        this.arrivalView = (TextView) row.findViewById(R.id.arrivalTV);
        this.dateView = (TextView) row.findViewById(R.id.dateTV);
        this.iconView = (TextView) row.findViewById(R.id.iconSubject1ITV);
        this.iconView.setTypeface(FontManager.getMtripTypeface(row.getContext()));
        this.iconView.setBackgroundColor(row.getResources().getColor(R.color.ultraLightGreyColor));

        this.timeDepartureView = (TextView) row.findViewById(R.id.timeDepartureTV);

        this.flightCheckingLayout = row.findViewById(R.id.flightCheckingLL);
        // Hidden until bind finds a check-in link, a known time and a countdown in the 0 to 24
        // range.
        this.flightCheckingLayout.setVisibility(View.GONE);
        row.findViewById(R.id.flightCheckBtn).setOnClickListener(this);

        this.flightTimeDepartureView = (TextView) row.findViewById(R.id.flightTimeDeparture);
    }

    @Override
    public void onClick(final View v) {

        if (v.getId() == R.id.flightCheckBtn) {
            if (!StringUtils.isEmpty(this.flightCheckUrl)) {
                Navigator nav = Navigator.getInstance();
                nav.startBookingWebView(-1, this.activity, "", this.flightCheckUrl);
            }

        } else {
            FragmentManager fragmentMgr = this.activity.getSupportFragmentManager();
            // This DAO lookup runs on the UI thread, before the loading dialog is shown with its
            // result.
            String bookUrl = this.activity.getMainDao().getPeriodPosition(this.voyageId);
            TransportDetailFragment.showLoadingDialog(fragmentMgr, bookUrl);
        }
    }

    /**
     * Apply data structured by the <code>row</code> cursor.
     * @param row a cursor.
     */
    public void bind(Cursor row) {
        // Both city views are made visible again first, because a recycled holder may have hidden
        // one in an earlier bind.
        this.departureView.setVisibility(View.VISIBLE);
        this.arrivalView.setVisibility(View.VISIBLE);

        // Load the cursor value in the view, and store useful information.
        this.voyageId = row.getInt(this.activity.idColumn);
        this.departureCity = row.getString(this.activity.departureCityIndex);
        boolean hasDeparture = !StringUtils.isEmpty(this.departureCity);
        this.arrivalCity = row.getString(this.activity.arrivalCityIndex);
        boolean hasArrival = !StringUtils.isEmpty(this.arrivalCity);

        if (hasDeparture && hasArrival) {
            this.departureView.setText(this.departureCity);
            this.arrivalView.setText(this.arrivalCity);

        } else if (hasDeparture) {
            // With only a departure city, the arrival view is blanked and removed from the layout;
            // the next branch mirrors this for an arrival-only row.
            this.departureView.setText(this.departureCity);
            this.arrivalView.setText("");
            this.arrivalView.setVisibility(View.GONE);

        } else if (hasArrival) {
            this.departureView.setText("");
            this.arrivalView.setText(this.arrivalCity);
            this.departureView.setVisibility(View.GONE);

        } else {
            this.departureView.setText("");
            this.arrivalView.setText("");
            this.departureView.setVisibility(View.GONE);
            this.arrivalView.setVisibility(View.GONE);
        }

        // Only the value 1 counts as a known time; with a known time the date gets a trailing
        // comma and the time view shows the hour.
        boolean knownTime = (row.getInt(this.activity.timeKnownIndex) == 1);

        this.departureDate = AppUtils.shiftTimeZone(row.getLong(this.activity.departureDateIndex), true);

        if (knownTime) {
            this.flightTimeDepartureView.setVisibility(View.VISIBLE);
            this.timeDepartureView.setVisibility(View.VISIBLE);
            this.dateView.setText(this.activity.dateFormat.format(this.departureDate) + ",");
            this.timeDepartureView.setText(this.activity.timeFormat.format(this.departureDate));

        } else {
            // Time is unknown, display only date.
            this.flightTimeDepartureView.setVisibility(View.GONE);
            this.dateView.setText(this.activity.dateFormat.format(this.departureDate));
            this.timeDepartureView.setVisibility(View.GONE);
        }

        String transport = row.getString(this.activity.transportIndex);
        this.iconView.setText(MtripUtils.getTransportIcon(transport));

        // Checking flight views.
        this.flightCheckUrl = row.getString(this.activity.flightCheckUrlIndex);
        // Reset on every bind so a recycled row does not keep the check-in layout of an earlier
        // flight.
        this.flightCheckingLayout.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(this.flightCheckUrl) && knownTime) {
            this.flightCheckTime = row.getLong(this.activity.flightCheckTimeIndex);
            // A stored check time below 1 means none was set, so the departure time is used
            // instead.
            if (this.flightCheckTime < 1L) {
                this.flightCheckTime = this.departureDate;
            }
            final long millisUntil = FlightCheckingIntentService.millisUntil(this.flightCheckTime);
            // Divides millisUntil by 3600 with integer truncation; for example 36000 gives 10,
            // which lies in the 0 to 24 range and shows the check-in layout with 10 in the
            // message. Any result above 24 or below 0 keeps it hidden, while -3599 truncates to 0
            // and is still shown.
            final long nbSecondsToFlight = millisUntil / 60L / 60L;
            if (nbSecondsToFlight >= 0L && nbSecondsToFlight <= 24L) {
                this.flightCheckingLayout.setVisibility(View.VISIBLE);
                this.flightTimeDepartureView.setText(
                        this.activity.getString(R.string.You_are_leaving_in_decimalValue__hours__, nbSecondsToFlight));
            }
        }
    }
}
